package app.subscribe

import rx.Subscription

fun Subscription.subscribe(subscriber: Any) {
    // Hands the subscriber and this receiver to SubscriptionManager; nothing is subscribed here
    // directly.
    SubscriptionManager.add(subscriber, this)
}
