/*
 * Empty marker type with no fields or behavior, so only its class identifies it.
 */
package com.pelvenor.papvacances.events;

public class RefreshListEvent
{
}
