package com.melverio.andplugin.modifier;

/**
 * The condition a TriggerModifier checks on each update.
 */
public interface TriggerCondition {
    boolean satisfied();
}
