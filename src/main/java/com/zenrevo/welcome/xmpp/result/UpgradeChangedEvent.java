package com.zenrevo.welcome.xmpp.result;

/**
 * Posted by the SmartAP upgrade model when its upgrade list changed; subscribers of
 * ACNeedUpdateEvent receive it too.
 */
public class UpgradeChangedEvent extends ACNeedUpdateEvent {
}
