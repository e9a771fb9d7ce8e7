package llc.imposterstudios.dota2reference.Data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects in the app files directory, one file per key, outside the Dota2
 * folder that deleteLocalContent empties.
 */
public class PersistenceManager {

    public static void writeObject(Context context, String key, Serializable object) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context, key)));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    /**
     * Throws when nothing was written under the key.
     */
    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(context, key)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    private static File file(Context context, String key) {
        return new File(context.getFilesDir(), key + ".obj");
    }
}
