/*
 * Takes the producer-change callbacks unchanged and adds nothing of its own.
 */
package com.zendanex.sdk.listener;

public interface ProducersListener extends ProducersChangedListener {
}
