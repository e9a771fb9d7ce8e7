/*
 * A serializable record of a date, a change summary and header subtext.
 */
package llc.imposterstudios.dota2reference.Objects;

import java.io.Serializable;

public class DBInfo implements Serializable {
    public String date;
    public String changes;
    public String headerSubtext;
}
