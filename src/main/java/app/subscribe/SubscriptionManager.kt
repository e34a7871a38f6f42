package app.subscribe

import com.eightbitlab.rxbus.registerInBus
import rx.Subscription

/**
 * Keeps an owner's event subscriptions on the one bus, so that Bus.unregister(owner) ends them.
 */
object SubscriptionManager {
    fun add(subscriber: Any, subscription: Subscription) = subscription.registerInBus(subscriber)
}
