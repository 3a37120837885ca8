package com.zenrevo.welcome.sdk.bean;

/**
 * A child row under a DesApHistoryEntity in the expandable history list.
 */
public interface IDesAPChild {
}
