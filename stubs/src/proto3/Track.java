// Stand-in for proto3.Track, the protobuf-generated classes of the tracking messages (the .proto
// is not in the tree). Plain Java: each message has a builder, and toByteArray() writes the
// protobuf wire format by hand (proto3 rules: fields at their default value are left out; the
// properties map is written as repeated key=1/value=2 entries). The field numbers follow the order
// of the fields below. A null string is written as "".
package proto3;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Track {

    private Track() {
    }

    /** A general event. */
    public static final class CommonTrackingPro {
        private final Builder b;

        private CommonTrackingPro(Builder b) {
            this.b = b;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            Wire w = b.head();
            w.string(3, b.eventName);
            w.string(4, b.page);
            w.varint(5, b.time);
            return b.tail(w, 6);
        }

        public static final class Builder extends Client<Builder> {
            private String eventName, page;
            private long time;

            private Builder() {
            }

            public Builder setEventName(String v) { eventName = v; return this; }
            public Builder setPage(String v) { page = v; return this; }
            public Builder setTime(long v) { time = v; return this; }

            public CommonTrackingPro build() {
                return new CommonTrackingPro(this);
            }
        }
    }

    /** A page view: page reached from fromPage, sec seconds on it from beginTime. */
    public static final class PageTrackingPro {
        private final Builder b;

        private PageTrackingPro(Builder b) {
            this.b = b;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            Wire w = b.head();
            w.string(3, b.page);
            w.string(4, b.fromPage);
            w.varint(5, b.sec);
            w.varint(6, b.beginTime);
            return b.tail(w, 7);
        }

        public static final class Builder extends Client<Builder> {
            private String page, fromPage;
            private int sec;
            private long beginTime;

            private Builder() {
            }

            public Builder setPage(String v) { page = v; return this; }
            public Builder setFromPage(String v) { fromPage = v; return this; }
            public Builder setSec(int v) { sec = v; return this; }
            public Builder setBeginTime(long v) { beginTime = v; return this; }

            public PageTrackingPro build() {
                return new PageTrackingPro(this);
            }
        }
    }

    /** A reading session: readSec seconds in a comic chapter from beginTime. */
    public static final class ReadTrackingPro {
        private final Builder b;

        private ReadTrackingPro(Builder b) {
            this.b = b;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            Wire w = b.head();
            w.varint(3, b.readSec);
            w.varint(4, b.comicId);
            w.varint(5, b.chapterId);
            w.varint(6, b.beginTime);
            return b.tail(w, 7);
        }

        public static final class Builder extends Client<Builder> {
            private int readSec;
            private long comicId, chapterId, beginTime;

            private Builder() {
            }

            public Builder setReadSec(int v) { readSec = v; return this; }
            public Builder setComicId(long v) { comicId = v; return this; }
            public Builder setChapterId(long v) { chapterId = v; return this; }
            public Builder setBeginTime(long v) { beginTime = v; return this; }

            public ReadTrackingPro build() {
                return new ReadTrackingPro(this);
            }
        }
    }

    /**
     * The fields every message shares: the user and the network first (fields 1 and 2), the event id,
     * the client and the properties last, after the message's own fields.
     */
    @SuppressWarnings("unchecked")
    abstract static class Client<B extends Client<B>> {
        private String uid, eventId, platformname, productname, clientChannel, clientVersion, deviceId;
        private int isWifi;
        private final Map<String, String> properties = new LinkedHashMap<>();

        public B setUid(String v) { uid = v; return (B) this; }
        public B setIsWifi(int v) { isWifi = v; return (B) this; }
        public B setEventId(String v) { eventId = v; return (B) this; }
        public B setPlatformname(String v) { platformname = v; return (B) this; }
        public B setProductname(String v) { productname = v; return (B) this; }
        public B setClientChannel(String v) { clientChannel = v; return (B) this; }
        public B setClientVersion(String v) { clientVersion = v; return (B) this; }
        public B setDeviceId(String v) { deviceId = v; return (B) this; }
        public B putAllProperties(Map<String, String> v) { putAll(properties, v); return (B) this; }

        Wire head() {
            Wire w = new Wire();
            w.string(1, uid);
            w.varint(2, isWifi);
            return w;
        }

        /** Writes the shared fields that follow the message's own ones, from field number first on. */
        byte[] tail(Wire w, int first) {
            w.string(first, eventId);
            w.string(first + 1, platformname);
            w.string(first + 2, productname);
            w.string(first + 3, clientChannel);
            w.string(first + 4, clientVersion);
            w.string(first + 5, deviceId);
            w.map(first + 6, properties);
            return w.bytes();
        }
    }

    private static void putAll(Map<String, String> into, Map<String, String> from) {
        if (from == null) {
            return;
        }
        for (Map.Entry<String, String> e : from.entrySet()) {
            into.put(e.getKey() == null ? "" : e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
    }

    /** Protobuf wire-format writer: varint (type 0) and length-delimited (type 2) fields. */
    private static final class Wire {
        private static final Charset UTF8 = Charset.forName("UTF-8");
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /** int32/int64 field; negative values take ten bytes, as in protobuf. */
        void varint(int field, long value) {
            if (value == 0) {
                return;
            }
            raw(out, ((long) field << 3));
            raw(out, value);
        }

        void string(int field, String value) {
            if (value == null || value.isEmpty()) {
                return;
            }
            bytes(out, field, value.getBytes(UTF8));
        }

        /** map<string,string>: one entry message (key = 1, value = 2) per pair. */
        void map(int field, Map<String, String> map) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                ByteArrayOutputStream entry = new ByteArrayOutputStream();
                bytes(entry, 1, e.getKey().getBytes(UTF8));
                bytes(entry, 2, e.getValue().getBytes(UTF8));
                bytes(out, field, entry.toByteArray());
            }
        }

        byte[] bytes() {
            return out.toByteArray();
        }

        private static void bytes(ByteArrayOutputStream to, int field, byte[] data) {
            raw(to, ((long) field << 3) | 2);
            raw(to, data.length);
            to.write(data, 0, data.length);
        }

        private static void raw(ByteArrayOutputStream to, long v) {
            while ((v & ~0x7FL) != 0) {
                to.write((int) ((v & 0x7F) | 0x80));
                v >>>= 7;
            }
            to.write((int) v);
        }
    }
}
