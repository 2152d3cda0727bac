package com.zendanex.sdk.listener;

/** Own-producer listener under the name the app's dispatchers use. */
public interface ProducersListener extends ProducersChangedListener {
}
