package com.zendanex.sdk;


import org.webrtc.VideoTrack;
import org.zendanex.droid.Consumer;
import org.zendanex.droid.Producer;
import org.zendanex.droid.lib.RoomClient;
import org.zendanex.droid.lib.model.Consumers;

/**
 * Read-only queries over the current room (the RoomClient made last and not yet closed). With no
 * room every query answers null/false. Peers are known by their code (the peer id in the room).
 * The first source is the camera producer, the second the microphone producer.
 */
public class ZendaNexConfig {

    private static Consumers consumers() {
        RoomClient client = RoomClient.getCurrent();
        return client == null ? null : client.getConsumers();
    }

    private static Producer producer(String kind) {
        RoomClient client = RoomClient.getCurrent();
        return client == null ? null : client.getProducers().getProducerByKind(kind);
    }

    /** The audio consumer of the peer with this code (its microphone), or null. */
    public static Consumers.ConsumerWrapper findConsumerWrapper(String peerCode) {
        Consumers consumers = consumers();
        return consumers == null ? null : consumers.getConsumer(peerCode, "audio");
    }

    /** The video consumer of the peer with this code (its camera), or null. */
    public static Consumers.ConsumerWrapper getConsumerWrapperByCode(String peerCode) {
        Consumers consumers = consumers();
        return consumers == null ? null : consumers.getConsumer(peerCode, "video");
    }

    public static VideoTrack getProducerVideoTrack(Producer producer) {
        return producer == null ? null : producer.getVideoTrack();
    }

    public static VideoTrack getConsumerVideoTrack(Consumers.ConsumerWrapper consumerWrapper) {
        return consumerWrapper == null ? null : consumerWrapper.getConsumer().getVideoTrack();
    }

    /** True while the producer exists, is open and is sending (not paused). */
    public static boolean isProducerReady(Producer producer) {
        return producer != null && !producer.isClosed() && !producer.isPaused();
    }

    /** True while the consumer exists and is open. */
    public static boolean isConsumerReady(Consumers.ConsumerWrapper consumerWrapper) {
        return consumerWrapper != null && !consumerWrapper.getConsumer().isClosed();
    }

    /** True while the producing peer sends this stream (its producer is not paused). */
    public static boolean isConsumerPlaying(Consumers.ConsumerWrapper consumerWrapper) {
        return consumerWrapper != null && !consumerWrapper.getConsumer().isRemotelyPaused();
    }

    /** True when there is no such consumer or it is paused, here or by the producing peer. */
    public static boolean isConsumerPaused(Consumers.ConsumerWrapper consumerWrapper) {
        if (consumerWrapper == null) {
            return true;
        }
        Consumer consumer = consumerWrapper.getConsumer();
        return consumer.isLocallyPaused() || consumer.isRemotelyPaused();
    }

    public static boolean isConsumerPausedByCode(String peerCode) {
        return isConsumerPaused(getConsumerWrapperByCode(peerCode));
    }

    public static Producer getAudioProducer() {
        return producer("audio");
    }

    public static Producer getVideoProducer() {
        return producer("video");
    }

    public static String getCurrentRoomId() {
        RoomClient client = RoomClient.getCurrent();
        return client == null ? null : client.getRoomId();
    }

    /** The camera is the selected source while it sends; otherwise the microphone is. */
    public static boolean isFirstSourceSelected() {
        return isProducerReady(getFirstSourceProducer());
    }

    public static Producer getFirstSourceProducer() {
        return getVideoProducer();
    }

    public static Producer getSecondSourceProducer() {
        return getAudioProducer();
    }

    /** Transport stats of the camera path, measured now: [{"currentRoundTripTime": seconds}]. */
    public static String getFirstSourceStats() {
        RoomClient client = RoomClient.getCurrent();
        return client == null ? null : client.getTransportStats(getFirstSourceProducer());
    }

    public static String getSecondSourceStats() {
        RoomClient client = RoomClient.getCurrent();
        return client == null ? null : client.getTransportStats(getSecondSourceProducer());
    }

}
