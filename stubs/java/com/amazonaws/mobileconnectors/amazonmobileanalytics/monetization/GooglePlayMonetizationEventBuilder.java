// Stand-in for Amazon Mobile Analytics (aws-android-sdk-mobileanalytics): builds the
// "_monetization.purchase" event of a Google Play purchase, with the attributes "_store"
// ("Google Play"), "_product_id", "_item_price_formatted", "_transaction_id" (when given) and the
// metric "_quantity".
package com.amazonaws.mobileconnectors.amazonmobileanalytics.monetization;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;

public class GooglePlayMonetizationEventBuilder {

    private final EventClient eventClient;
    private String productId;
    private String formattedItemPrice;
    private String transactionId;
    private Double quantity;

    private GooglePlayMonetizationEventBuilder(EventClient eventClient) {
        this.eventClient = eventClient;
    }

    public static GooglePlayMonetizationEventBuilder create(EventClient eventClient) {
        return new GooglePlayMonetizationEventBuilder(eventClient);
    }

    public GooglePlayMonetizationEventBuilder withProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public GooglePlayMonetizationEventBuilder withFormattedItemPrice(String formattedItemPrice) {
        this.formattedItemPrice = formattedItemPrice;
        return this;
    }

    public GooglePlayMonetizationEventBuilder withTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public GooglePlayMonetizationEventBuilder withQuantity(Double quantity) {
        this.quantity = quantity;
        return this;
    }

    public AnalyticsEvent build() {
        // Builds the event even when product ID, price or quantity is unset, where the SDK's
        // builder returns null for an incomplete event.
        AnalyticsEvent event = eventClient.createEvent("_monetization.purchase")
                .withAttribute("_store", "Google Play")
                .withAttribute("_product_id", productId)
                .withAttribute("_item_price_formatted", formattedItemPrice)
                .withMetric("_quantity", quantity);
        if (transactionId != null) {
            event.withAttribute("_transaction_id", transactionId);
        }
        return event;
    }
}
