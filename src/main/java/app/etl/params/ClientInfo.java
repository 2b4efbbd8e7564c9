/*
 * Holds one protobuf-lite message with twenty-five fields numbered 1 to 25: twenty-two strings,
 * the int64 durationMillis (4), the int32 retryCount (5) and a nested EventBatch in extras (7).
 * Values go in through Builder setters, which call copyOnWrite() and then route through the static
 * apply helpers to instance setters that reject null strings. writeTo and getSerializedSize walk
 * the fields in field-number order and skip any field still at its default (empty string, zero, or
 * null extras). dynamicMethod is the runtime's entry point for new instances and builders, visitor
 * merges, tag-by-tag stream parsing, the shared defaultInstance and the lazily built PARSER. The
 * static block must build and freeze defaultInstance first, since both builders and the parser
 * start from it.
 */
package app.etl.params;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ClientInfo extends
        GeneratedMessageLite<ClientInfo, ClientInfo.Builder> implements
        ClientInfoOrBuilder
{
    /**
     * Every string starts as "" rather than null so that the isEmpty() checks in writeTo,
     * getSerializedSize and the VISIT case work on a fresh instance, and an unset field matches
     * the proto3 default that is never written to the wire.
     */
    public ClientInfo()
    {
        title = "";
        subtitle = "";
        url = "";
        content = "";
        author = "";
        source = "";
        category = "";
        tag = "";
        summary = "";
        path = "";
        host = "";
        region = "";
        language = "";
        locale = "";
        platform = "";
        version = "";
        model = "";
        label = "";
        token = "";
        agent = "";
        signature = "";
        hash = "";
    }

    /**
     * Field 1. Like every string field here, it is kept non-null by its setter, and the empty
     * string means "not set", so it is left off the wire.
     */
    public String title;
    /**
     * The getters return the field as is, with no fallback. Only getExtras substitutes a default,
     * because extras is the one reference field whose unset state is null rather than an empty
     * value.
     */
    public String getLabel() {
        return label;
    }

    public String getModel() {
        return model;
    }

    public String getContent() {
        return content;
    }

    public String getHost() {
        return host;
    }

    public String getSignature() {
        return signature;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The explicit null check throws before the field is touched, so a rejected value leaves the
     * old one in place. A null here would later make writeTo throw on title.isEmpty().
     */
    public final void setTitle(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        title = value;
    }

    public String subtitle;
    public String getSubtitle() {
        return subtitle;
    }

    public final void setSubtitle(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        subtitle = value;
    }

    public String url;

    public String getUrl() {
        return url;
    }

    public final void setUrl(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        url = value;
    }

    /**
     * Field 4, written as a protobuf int64 varint. 0L counts as unset: writeTo and
     * getSerializedSize skip it, and a value read from the wire that equals zero is
     * indistinguishable from never having been set.
     */
    public long durationMillis;

    /**
     * A primitive needs no null check, so any long is accepted, including negatives. Those are
     * legal but cost ten varint bytes on the wire.
     */
    public final void setDurationMillis(long value) {

        durationMillis = value;
    }

    /**
     * Field 5, written as an int32 varint. Zero counts as unset and is not written.
     */
    public int retryCount;

    /**
     * Any int is accepted. A negative count is sign-extended to a 64-bit varint by the encoder, so
     * -1 costs ten bytes plus the tag.
     */
    public final void setRetryCount(int value) {
        retryCount = value;
    }

    public String content;

    public final void setContent(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        content = value;
    }

    /**
     * Field 7. Here presence is tracked by null rather than by content, so a non-null but empty
     * EventBatch is still written as a zero-length embedded message.
     */
    public EventBatch extras;

    /**
     * Callers never see null. When extras is unset they get EventBatch's shared default instance,
     * but writeTo still tests the raw field, so reading through this getter never makes the field
     * count as present.
     */
    public EventBatch getExtras() {
        return extras == null ? EventBatch.getDefaultInstance() : extras;
    }

    /**
     * The builder is built on the spot and only the resulting message is stored. Passing a null
     * builder throws NullPointerException from the build() call, before extras changes.
     */
    public final void setExtras(EventBatch.Builder builderForValue) {
        extras = builderForValue.build();


    }

    public String author;

    public String getAuthor() {
        return author;
    }

    public final void setAuthor(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        author = value;
    }

    public String source;

    public String getSource() {
        return source;
    }

    public final void setSource(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        source = value;
    }

    public String category;

    public String getCategory() {
        return category;
    }

    public final void setCategory(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        category = value;
    }

    public String tag;

    public String getTag() {
        return tag;
    }

    public final void setTag(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        tag = value;
    }

    public String summary;

    public String getSummary() {
        return summary;
    }

    public final void setSummary(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        summary = value;
    }

    public String path;

    public String getPath() {
        return path;
    }

    public final void setPath(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        path = value;
    }

    public String host;

    public final void setHost(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        host = value;
    }

    public String region;

    public String getRegion() {
        return region;
    }

    public final void setRegion(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        region = value;
    }

    public String language;

    public String getLanguage() {
        return language;
    }

    public final void setLanguage(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        language = value;
    }

    public String locale;

    public String getLocale() {
        return locale;
    }

    public final void setLocale(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        locale = value;
    }

    public String platform;

    public String getPlatform() {
        return platform;
    }

    public final void setPlatform(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        platform = value;
    }

    public String version;

    public String getVersion() {
        return version;
    }

    public final void setVersion(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        version = value;
    }

    public String model;

    public final void setModel(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        model = value;
    }

    public String label;

    public final void setLabel(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        label = value;
    }

    public String token;

    public String getToken() {
        return token;
    }

    public final void setToken(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        token = value;
    }

    public String agent;

    public String getAgent() {
        return agent;
    }

    public final void setAgent(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        agent = value;
    }

    public String signature;

    public final void setSignature(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        signature = value;
    }

    public String hash;

    public String getHash() {
        return hash;
    }

    public final void setHash(String value) {
        if (value == null) {
            throw new NullPointerException();
        }

        hash = value;
    }

    /**
     * Fields go out in ascending field-number order, each guarded by the same default test that
     * getSerializedSize uses. Both methods must stay in step, or a length prefix computed from one
     * would not match the bytes written by the other.
     */
    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // writeString emits the tag (1 << 3 | 2 = 10), a varint length and the UTF-8 bytes. For
        // example, "ab" becomes 10, 2, 'a', 'b'.
        if (!title.isEmpty()) {
            output.writeString(1, getTitle());
        }
        if (!subtitle.isEmpty()) {
            output.writeString(2, getSubtitle());
        }
        if (!url.isEmpty()) {
            output.writeString(3, getUrl());
        }
        // Only a non-zero duration is written. For example, 1500 becomes tag 32 followed by the
        // two-byte varint for 1500.
        if (durationMillis != 0L) {
            output.writeInt64(4, durationMillis);
        }
        if (retryCount != 0) {
            output.writeInt32(5, retryCount);
        }
        if (!content.isEmpty()) {
            output.writeString(6, getContent());
        }
        // writeMessage writes tag 58, the nested message's size as a varint, and then its bytes.
        // That size comes from getExtras().getSerializedSize(), so it relies on EventBatch's own
        // size cache.
        if (extras != null) {
            output.writeMessage(7, getExtras());
        }
        if (!author.isEmpty()) {
            output.writeString(8, getAuthor());
        }
        if (!source.isEmpty()) {
            output.writeString(9, getSource());
        }
        if (!category.isEmpty()) {
            output.writeString(10, getCategory());
        }
        if (!tag.isEmpty()) {
            output.writeString(11, getTag());
        }
        if (!summary.isEmpty()) {
            output.writeString(12, getSummary());
        }
        if (!path.isEmpty()) {
            output.writeString(13, getPath());
        }
        if (!host.isEmpty()) {
            output.writeString(14, getHost());
        }
        if (!region.isEmpty()) {
            output.writeString(15, getRegion());
        }
        // From field 16 on, the tag no longer fits in seven bits: (16 << 3) | 2 = 130 is written
        // as the two varint bytes 0x82 0x01. The same holds for fields 16 to 25.
        if (!language.isEmpty()) {
            output.writeString(16, getLanguage());
        }
        if (!locale.isEmpty()) {
            output.writeString(17, getLocale());
        }
        if (!platform.isEmpty()) {
            output.writeString(18, getPlatform());
        }
        if (!version.isEmpty()) {
            output.writeString(19, getVersion());
        }
        if (!model.isEmpty()) {
            output.writeString(20, getModel());
        }
        if (!label.isEmpty()) {
            output.writeString(21, getLabel());
        }
        if (!token.isEmpty()) {
            output.writeString(22, getToken());
        }
        if (!agent.isEmpty()) {
            output.writeString(23, getAgent());
        }
        if (!signature.isEmpty()) {
            output.writeString(24, getSignature());
        }
        if (!hash.isEmpty()) {
            output.writeString(25, getHash());
        }
    }

    @Override
    public int getSerializedSize() {
        // memoizedSerializedSize caches the computed size, and -1 marks it as not yet computed. After the first call,
        // the cached value is returned even if fields have changed since.
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        // Each term counts tag bytes, plus length-prefix bytes for strings and messages, plus
        // payload bytes. For example, title "ab" adds 1 + 1 + 2 = 4, and language "en" adds 2 + 1
        // + 2 = 5 because its tag takes two bytes.
        size = 0;
        if (!title.isEmpty()) {
            size += CodedOutputStream.computeStringSize(1, getTitle());
        }
        if (!subtitle.isEmpty()) {
            size += CodedOutputStream.computeStringSize(2, getSubtitle());
        }
        if (!url.isEmpty()) {
            size += CodedOutputStream.computeStringSize(3, getUrl());
        }
        // Worked sizes: durationMillis 1500 adds 1 tag byte + 2 varint bytes = 3, while -1 adds 1
        // + 10 = 11, because int64 negatives always use the full ten-byte varint.
        if (durationMillis != 0L) {
            size += CodedOutputStream.computeInt64Size(4, durationMillis);
        }
        if (retryCount != 0) {
            size += CodedOutputStream.computeInt32Size(5, retryCount);
        }
        if (!content.isEmpty()) {
            size += CodedOutputStream.computeStringSize(6, getContent());
        }
        // An extras that is present but empty still adds 2 bytes: the tag 58 and a zero length.
        if (extras != null) {
            size += CodedOutputStream.computeMessageSize(7, getExtras());
        }
        if (!author.isEmpty()) {
            size += CodedOutputStream.computeStringSize(8, getAuthor());
        }
        if (!source.isEmpty()) {
            size += CodedOutputStream.computeStringSize(9, getSource());
        }
        if (!category.isEmpty()) {
            size += CodedOutputStream.computeStringSize(10, getCategory());
        }
        if (!tag.isEmpty()) {
            size += CodedOutputStream.computeStringSize(11, getTag());
        }
        if (!summary.isEmpty()) {
            size += CodedOutputStream.computeStringSize(12, getSummary());
        }
        if (!path.isEmpty()) {
            size += CodedOutputStream.computeStringSize(13, getPath());
        }
        if (!host.isEmpty()) {
            size += CodedOutputStream.computeStringSize(14, getHost());
        }
        if (!region.isEmpty()) {
            size += CodedOutputStream.computeStringSize(15, getRegion());
        }
        if (!language.isEmpty()) {
            size += CodedOutputStream.computeStringSize(16, getLanguage());
        }
        if (!locale.isEmpty()) {
            size += CodedOutputStream.computeStringSize(17, getLocale());
        }
        if (!platform.isEmpty()) {
            size += CodedOutputStream.computeStringSize(18, getPlatform());
        }
        if (!version.isEmpty()) {
            size += CodedOutputStream.computeStringSize(19, getVersion());
        }
        if (!model.isEmpty()) {
            size += CodedOutputStream.computeStringSize(20, getModel());
        }
        if (!label.isEmpty()) {
            size += CodedOutputStream.computeStringSize(21, getLabel());
        }
        if (!token.isEmpty()) {
            size += CodedOutputStream.computeStringSize(22, getToken());
        }
        if (!agent.isEmpty()) {
            size += CodedOutputStream.computeStringSize(23, getAgent());
        }
        if (!signature.isEmpty()) {
            size += CodedOutputStream.computeStringSize(24, getSignature());
        }
        if (!hash.isEmpty()) {
            size += CodedOutputStream.computeStringSize(25, getHash());
        }
        // Storing the total here means later calls, including those the runtime makes when this
        // message is nested inside another, return it without walking the fields again.
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * The same frozen instance is handed to every caller. It serves as the template for new
     * builders and parsing, and as the value of an unset field of this type elsewhere.
     */
    public static ClientInfo getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * toBuilder() on the default instance produces a builder seeded with all-default fields. The
     * cast narrows the runtime's generic builder type to this class's Builder.
     */
    public static ClientInfo.Builder newBuilder() {
        return (ClientInfo.Builder) defaultInstance.toBuilder();
    }

    /**
     * Each builder setter calls copyOnWrite() first and then the matching static apply method on
     * the held instance. Null checks happen in the instance setters.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    ClientInfo, ClientInfo.Builder> implements
            ClientInfoOrBuilder {
        /**
         * The builder starts out pointing at the shared immutable default. The first setter call's
         * copyOnWrite() swaps in a private mutable copy, so defaultInstance itself is never
         * modified.
         */
        public Builder() {
            super(defaultInstance);
        }


        /**
         * copyOnWrite() must come before the apply call. Without it, the first set would write
         * into defaultInstance, or into a message already returned by build().
         */
        public ClientInfo.Builder setRetryCount(int value) {
            copyOnWrite();
            applyRetryCount((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setDurationMillis(long value) {
            copyOnWrite();
            applyDurationMillis((ClientInfo) instance, value);
            return this;
        }

        /**
         * The EventBatch builder is turned into a message inside the instance setter. A null
         * argument throws there, after copyOnWrite() has already given this builder its own copy.
         */
        public ClientInfo.Builder setExtras(EventBatch.Builder value) {
            copyOnWrite();
            applyExtras((ClientInfo) instance, value);
            return this;
        }

        /**
         * A null token throws NullPointerException from ClientInfo.setToken. The builder keeps its
         * copied instance with the previous token, so it can still be used after catching the
         * exception.
         */
        public ClientInfo.Builder setToken(String value) {
            copyOnWrite();
            applyToken((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setRegion(String value) {
            copyOnWrite();
            applyRegion((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setTag(String value) {
            copyOnWrite();
            applyTag((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setCategory(String value) {
            copyOnWrite();
            applyCategory((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setSource(String value) {
            copyOnWrite();
            applySource((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setAuthor(String value) {
            copyOnWrite();
            applyAuthor((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setPath(String value) {
            copyOnWrite();
            applyPath((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setLocale(String value) {
            copyOnWrite();
            applyLocale((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setHash(String value) {
            copyOnWrite();
            applyHash((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setUrl(String value) {
            copyOnWrite();
            applyUrl((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setSummary(String value) {
            copyOnWrite();
            applySummary((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setLanguage(String value) {
            copyOnWrite();
            applyLanguage((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setPlatform(String value) {
            copyOnWrite();
            applyPlatform((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setVersion(String value) {
            copyOnWrite();
            applyVersion((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setAgent(String value) {
            copyOnWrite();
            applyAgent((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setLabel(String value) {
            copyOnWrite();
            applyLabel((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setModel(String value) {
            copyOnWrite();
            applyModel((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setContent(String value) {
            copyOnWrite();
            applyContent((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setHost(String value) {
            copyOnWrite();
            applyHost((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setSignature(String value) {
            copyOnWrite();
            applySignature((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setTitle(String value) {
            copyOnWrite();
            applyTitle((ClientInfo) instance, value);
            return this;
        }

        public ClientInfo.Builder setSubtitle(String value) {
            copyOnWrite();
            applySubtitle((ClientInfo) instance, value);
            return this;
        }

    }

    /**
     * The protobuf-lite runtime calls this one method instead of reflection, passing a
     * MethodToInvoke that picks the action. arg0 and arg1 carry the visitor and other message for
     * VISIT, and the stream and extension registry for MERGE_FROM_STREAM.
     */
    @Override
    public final Object dynamicMethod(MethodToInvoke method,
                                             Object arg0, Object arg1) {
        switch (method) {
            // A fresh instance comes from the constructor, with every string empty, both numbers
            // zero and extras null. This is the starting point for copyOnWrite() and for parsing.
            case NEW_MUTABLE_INSTANCE: {
                return new ClientInfo();
            }
            case IS_INITIALIZED: {
                return defaultInstance;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            // Each builder begins from defaultInstance through the Builder constructor.
            case NEW_BUILDER: {
                return new ClientInfo.Builder();
            }
            // Every field is passed to the visitor with a "has" flag for each side, derived from
            // the proto3 defaults (non-empty string, non-zero number). The visitor's return value
            // replaces this instance's field, so the visitor alone decides how the two messages
            // combine.
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                ClientInfo other = (ClientInfo) arg1;
                title = visitor.visitString(!title.isEmpty(),
                        title, !other.title.isEmpty(), other.title);
                subtitle = visitor.visitString(!subtitle.isEmpty(),
                        subtitle, !other.subtitle.isEmpty(), other.subtitle);
                url = visitor.visitString(!url.isEmpty(),
                        url, !other.url.isEmpty(), other.url);
                // Numeric fields use != 0 as their presence flag, so a zero in either message
                // counts as unset, just as in writeTo.
                durationMillis = visitor.visitLong(durationMillis != 0L,
                        durationMillis, other.durationMillis != 0L, other.durationMillis);
                retryCount = visitor.visitInt(retryCount != 0,
                        retryCount, other.retryCount != 0, other.retryCount);
                content = visitor.visitString(!content.isEmpty(),
                        content, !other.content.isEmpty(), other.content);
                // visitMessage receives the raw fields, possibly null, rather than getExtras(), so
                // the visitor can see whether either side actually holds an EventBatch.
                extras = (EventBatch) visitor.visitMessage(extras, other.extras);
                author = visitor.visitString(!author.isEmpty(),
                        author, !other.author.isEmpty(), other.author);
                source = visitor.visitString(!source.isEmpty(),
                        source, !other.source.isEmpty(), other.source);
                category = visitor.visitString(!category.isEmpty(),
                        category, !other.category.isEmpty(), other.category);
                tag = visitor.visitString(!tag.isEmpty(),
                        tag, !other.tag.isEmpty(), other.tag);
                summary = visitor.visitString(!summary.isEmpty(),
                        summary, !other.summary.isEmpty(), other.summary);
                path = visitor.visitString(!path.isEmpty(),
                        path, !other.path.isEmpty(), other.path);
                host = visitor.visitString(!host.isEmpty(),
                        host, !other.host.isEmpty(), other.host);
                region = visitor.visitString(!region.isEmpty(),
                        region, !other.region.isEmpty(), other.region);
                language = visitor.visitString(!language.isEmpty(),
                        language, !other.language.isEmpty(), other.language);
                locale = visitor.visitString(!locale.isEmpty(),
                        locale, !other.locale.isEmpty(), other.locale);
                platform = visitor.visitString(!platform.isEmpty(),
                        platform, !other.platform.isEmpty(), other.platform);
                version = visitor.visitString(!version.isEmpty(),
                        version, !other.version.isEmpty(), other.version);
                model = visitor.visitString(!model.isEmpty(),
                        model, !other.model.isEmpty(), other.model);
                label = visitor.visitString(!label.isEmpty(),
                        label, !other.label.isEmpty(), other.label);
                token = visitor.visitString(!token.isEmpty(),
                        token, !other.token.isEmpty(), other.token);
                agent = visitor.visitString(!agent.isEmpty(),
                        agent, !other.agent.isEmpty(), other.agent);
                signature = visitor.visitString(!signature.isEmpty(),
                        signature, !other.signature.isEmpty(), other.signature);
                hash = visitor.visitString(!hash.isEmpty(),
                        hash, !other.hash.isEmpty(), other.hash);
                MergeFromVisitor info = MergeFromVisitor.INSTANCE;
                return this;
            }
            // Reads tag after tag until the stream ends or a group-end tag appears, overwriting
            // this instance's fields. A scalar field that occurs twice keeps its last value, while
            // the extras field is merged.
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // readTag() returns 0 at the end of input. Otherwise it returns the field
                        // number shifted left by three, ORed with the wire type.
                        int fieldTag = input.readTag();
                        switch (fieldTag) {
                            case 0: {
                                // end of input
                                done = true;
                                break;
                            }
                            // Tag 10 = field 1 with wire type 2 (length-delimited).
                            // readStringRequireUtf8 rejects bytes that are not valid UTF-8 by
                            // throwing InvalidProtocolBufferException.
                            case 10: {
                                title = input.readStringRequireUtf8();
                                break;
                            }
                            case 18: {
                                subtitle = input.readStringRequireUtf8();
                                break;
                            }
                            case 26: {
                                url = input.readStringRequireUtf8();
                                break;
                            }
                            // Tag 32 = (4 << 3) | 0, field 4 as a varint, read as a signed 64-bit
                            // value.
                            case 32: {
                                durationMillis = input.readInt64();
                                break;
                            }
                            // Tag 40 = (5 << 3) | 0. readInt32 keeps the low 32 bits of the
                            // varint, so a sign-extended ten-byte -1 reads back as -1.
                            case 40: {
                                retryCount = input.readInt32();
                                break;
                            }
                            case 50: {
                                content = input.readStringRequireUtf8();
                                break;
                            }
                            case 58: {
                                // merge the parsed message into any extras already present
                                EventBatch.Builder subBuilder = null;
                                if (extras != null) {
                                    subBuilder = (EventBatch.Builder) extras.toBuilder();
                                }
                                extras = input.readMessage(EventBatch.parser(), extensionRegistry);
                                // Protobuf's wire rule says a non-repeated embedded message that
                                // appears more than once is merged field by field, not replaced.
                                // So the earlier value's builder absorbs the newly parsed message,
                                // and buildPartial() keeps the result even if it is not fully
                                // initialized.
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(extras);
                                    extras = (EventBatch) subBuilder.buildPartial();
                                }
                                break;
                            }
                            case 66: {
                                author = input.readStringRequireUtf8();
                                break;
                            }
                            case 74: {
                                source = input.readStringRequireUtf8();
                                break;
                            }
                            case 82: {
                                category = input.readStringRequireUtf8();
                                break;
                            }
                            case 90: {
                                tag = input.readStringRequireUtf8();
                                break;
                            }
                            case 98: {
                                summary = input.readStringRequireUtf8();
                                break;
                            }
                            case 106: {
                                path = input.readStringRequireUtf8();
                                break;
                            }
                            case 114: {
                                host = input.readStringRequireUtf8();
                                break;
                            }
                            case 122: {
                                region = input.readStringRequireUtf8();
                                break;
                            }
                            // Tag 130 = (16 << 3) | 2. This is the first case whose tag arrived as
                            // two varint bytes.
                            case 130: {
                                language = input.readStringRequireUtf8();
                                break;
                            }
                            case 138: {
                                locale = input.readStringRequireUtf8();
                                break;
                            }
                            case 146: {
                                platform = input.readStringRequireUtf8();
                                break;
                            }
                            case 154: {
                                version = input.readStringRequireUtf8();
                                break;
                            }
                            case 162: {
                                model = input.readStringRequireUtf8();
                                break;
                            }
                            case 170: {
                                label = input.readStringRequireUtf8();
                                break;
                            }
                            case 178: {
                                token = input.readStringRequireUtf8();
                                break;
                            }
                            case 186: {
                                agent = input.readStringRequireUtf8();
                                break;
                            }
                            case 194: {
                                signature = input.readStringRequireUtf8();
                                break;
                            }
                            case 202: {
                                hash = input.readStringRequireUtf8();
                                break;
                            }
                            // Unknown field numbers and wire types are skipped, so their data is
                            // dropped rather than kept. skipField returns false on an end-group
                            // tag, which ends this message's loop just as end of input does.
                            default: {
                                if (!input.skipField(fieldTag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
                        // The partly filled instance is attached to the exception, so a handler
                        // can inspect whatever fields were read before the failure. The exception
                        // is then rethrown wrapped in a RuntimeException.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // Plain I/O failures are converted to InvalidProtocolBufferException with
                        // the same message, so both failure paths carry the unfinished message in
                        // the same way.
                        com.google.protobuf.InvalidProtocolBufferException exception = new com.google.protobuf.InvalidProtocolBufferException(
                                e.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    } finally {
                    }
                }
            }
            // Returns the shared frozen instance built in the static block.
            case GET_DEFAULT_INSTANCE: {
                return defaultInstance;
            }
            case GET_PARSER: {
                // lazily create the parser with double-checked locking
                if (PARSER == null) {
                    synchronized (ClientInfo.class) {
                        if (PARSER == null) {
                            // The parser is built around defaultInstance, so each parse it
                            // performs goes back through this method for a new mutable instance
                            // and the stream merge.
                            PARSER = new DefaultInstanceBasedParser<ClientInfo>(
                                    defaultInstance);
                        }
                    }
                }
                return PARSER;
            }
            // Any MethodToInvoke value without a case above ends up here.
            default: {
                throw new UnsupportedOperationException();
            }
        }

    }

    /**
     * The static apply helpers are the only route from Builder to the instance setters. They add
     * no checks of their own, so null rejection and any exception come from the instance setter.
     */
    public static void applyTitle(ClientInfo instance, String value) {
        instance.setTitle(value);
    }

    public static void applySubtitle(ClientInfo instance, String value) {
        instance.setSubtitle(value);
    }

    public static void applyUrl(ClientInfo instance, String value) {
        instance.setUrl(value);
    }

    /**
     * Numeric helpers pass the value straight through, since the instance setters accept any
     * value.
     */
    public static void applyDurationMillis(ClientInfo instance, long value) {
        instance.setDurationMillis(value);
    }

    public static void applyRetryCount(ClientInfo instance, int value) {
        instance.setRetryCount(value);
    }

    public static void applyContent(ClientInfo instance, String value) {
        instance.setContent(value);
    }

    /**
     * Hands the builder itself to the instance, which calls build() on it. A null builder
     * therefore fails inside setExtras.
     */
    public static void applyExtras(ClientInfo instance, EventBatch.Builder value) {
        instance.setExtras(value);
    }

    public static void applyAuthor(ClientInfo instance, String value) {
        instance.setAuthor(value);
    }

    public static void applySource(ClientInfo instance, String value) {
        instance.setSource(value);
    }

    public static void applyCategory(ClientInfo instance, String value) {
        instance.setCategory(value);
    }

    public static void applyTag(ClientInfo instance, String value) {
        instance.setTag(value);
    }

    public static void applySummary(ClientInfo instance, String value) {
        instance.setSummary(value);
    }

    public static void applyPath(ClientInfo instance, String value) {
        instance.setPath(value);
    }

    public static void applyHost(ClientInfo instance, String value) {
        instance.setHost(value);
    }

    public static void applyRegion(ClientInfo instance, String value) {
        instance.setRegion(value);
    }

    public static void applyLanguage(ClientInfo instance, String value) {
        instance.setLanguage(value);
    }

    public static void applyLocale(ClientInfo instance, String value) {
        instance.setLocale(value);
    }

    public static void applyPlatform(ClientInfo instance, String value) {
        instance.setPlatform(value);
    }

    public static void applyVersion(ClientInfo instance, String value) {
        instance.setVersion(value);
    }

    public static void applyLabel(ClientInfo instance, String value) {
        instance.setLabel(value);
    }

    public static void applyModel(ClientInfo instance, String value) {
        instance.setModel(value);
    }

    public static void applyToken(ClientInfo instance, String value) {
        instance.setToken(value);
    }

    public static void applyAgent(ClientInfo instance, String value) {
        instance.setAgent(value);
    }

    public static void applySignature(ClientInfo instance, String value) {
        instance.setSignature(value);
    }

    public static void applyHash(ClientInfo instance, String value) {
        instance.setHash(value);
    }

    /**
     * Public and final, but mutable in type. Only the static block below writes to it, and it is
     * frozen before anything else can see it.
     */
    public static final ClientInfo defaultInstance;

    static {
        // makeImmutable() is called on the default instance once, right after it is built, before any builder
        // or parser can use it.
        defaultInstance = new ClientInfo();
        defaultInstance.makeImmutable();
    }

    /**
     * volatile lets the unlocked first check in GET_PARSER see a fully constructed parser
     * published by another thread. Without it, the double-checked locking could hand out a partly
     * built object.
     */
    public static volatile Parser<ClientInfo> PARSER;
}
