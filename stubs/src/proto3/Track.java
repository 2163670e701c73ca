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
            Wire w = new Wire();
            w.string(1, b.uid);
            w.varint(2, b.isWifi);
            w.string(3, b.eventName);
            w.string(4, b.page);
            w.varint(5, b.time);
            w.string(6, b.eventId);
            w.string(7, b.platformname);
            w.string(8, b.productname);
            w.string(9, b.clientChannel);
            w.string(10, b.clientVersion);
            w.string(11, b.deviceId);
            w.map(12, b.properties);
            return w.bytes();
        }

        public static final class Builder {
            private String uid, eventName, page, eventId, platformname, productname, clientChannel, clientVersion, deviceId;
            private int isWifi;
            private long time;
            private final Map<String, String> properties = new LinkedHashMap<>();

            private Builder() {
            }

            public Builder setUid(String v) { uid = v; return this; }
            public Builder setIsWifi(int v) { isWifi = v; return this; }
            public Builder setEventName(String v) { eventName = v; return this; }
            public Builder setPage(String v) { page = v; return this; }
            public Builder setTime(long v) { time = v; return this; }
            public Builder setEventId(String v) { eventId = v; return this; }
            public Builder setPlatformname(String v) { platformname = v; return this; }
            public Builder setProductname(String v) { productname = v; return this; }
            public Builder setClientChannel(String v) { clientChannel = v; return this; }
            public Builder setClientVersion(String v) { clientVersion = v; return this; }
            public Builder setDeviceId(String v) { deviceId = v; return this; }
            public Builder putAllProperties(Map<String, String> v) { putAll(properties, v); return this; }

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
            Wire w = new Wire();
            w.string(1, b.uid);
            w.varint(2, b.isWifi);
            w.string(3, b.page);
            w.string(4, b.fromPage);
            w.varint(5, b.sec);
            w.varint(6, b.beginTime);
            w.string(7, b.eventId);
            w.string(8, b.platformname);
            w.string(9, b.productname);
            w.string(10, b.clientChannel);
            w.string(11, b.clientVersion);
            w.string(12, b.deviceId);
            w.map(13, b.properties);
            return w.bytes();
        }

        public static final class Builder {
            private String uid, page, fromPage, eventId, platformname, productname, clientChannel, clientVersion, deviceId;
            private int isWifi, sec;
            private long beginTime;
            private final Map<String, String> properties = new LinkedHashMap<>();

            private Builder() {
            }

            public Builder setUid(String v) { uid = v; return this; }
            public Builder setIsWifi(int v) { isWifi = v; return this; }
            public Builder setPage(String v) { page = v; return this; }
            public Builder setFromPage(String v) { fromPage = v; return this; }
            public Builder setSec(int v) { sec = v; return this; }
            public Builder setBeginTime(long v) { beginTime = v; return this; }
            public Builder setEventId(String v) { eventId = v; return this; }
            public Builder setPlatformname(String v) { platformname = v; return this; }
            public Builder setProductname(String v) { productname = v; return this; }
            public Builder setClientChannel(String v) { clientChannel = v; return this; }
            public Builder setClientVersion(String v) { clientVersion = v; return this; }
            public Builder setDeviceId(String v) { deviceId = v; return this; }
            public Builder putAllProperties(Map<String, String> v) { putAll(properties, v); return this; }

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
            Wire w = new Wire();
            w.string(1, b.uid);
            w.varint(2, b.isWifi);
            w.varint(3, b.readSec);
            w.varint(4, b.comicId);
            w.varint(5, b.chapterId);
            w.varint(6, b.beginTime);
            w.string(7, b.eventId);
            w.string(8, b.platformname);
            w.string(9, b.productname);
            w.string(10, b.clientChannel);
            w.string(11, b.clientVersion);
            w.string(12, b.deviceId);
            w.map(13, b.properties);
            return w.bytes();
        }

        public static final class Builder {
            private String uid, eventId, platformname, productname, clientChannel, clientVersion, deviceId;
            private int isWifi, readSec;
            private long comicId, chapterId, beginTime;
            private final Map<String, String> properties = new LinkedHashMap<>();

            private Builder() {
            }

            public Builder setUid(String v) { uid = v; return this; }
            public Builder setIsWifi(int v) { isWifi = v; return this; }
            public Builder setReadSec(int v) { readSec = v; return this; }
            public Builder setComicId(long v) { comicId = v; return this; }
            public Builder setChapterId(long v) { chapterId = v; return this; }
            public Builder setBeginTime(long v) { beginTime = v; return this; }
            public Builder setEventId(String v) { eventId = v; return this; }
            public Builder setPlatformname(String v) { platformname = v; return this; }
            public Builder setProductname(String v) { productname = v; return this; }
            public Builder setClientChannel(String v) { clientChannel = v; return this; }
            public Builder setClientVersion(String v) { clientVersion = v; return this; }
            public Builder setDeviceId(String v) { deviceId = v; return this; }
            public Builder putAllProperties(Map<String, String> v) { putAll(properties, v); return this; }

            public ReadTrackingPro build() {
                return new ReadTrackingPro(this);
            }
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
