package app.subscribe

import com.eightbitlab.rxbus.registerInBus
import rx.Subscription

fun Subscription.subscribe(subscriber: Any) {
    // Keeps this subscription on the bus under the subscriber, so that Bus.unregister(subscriber)
    // ends it; nothing is subscribed here directly.
    registerInBus(subscriber)
}
