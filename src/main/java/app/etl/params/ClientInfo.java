package app.etl.params;

import c.d.a.f_2;
import c.d.a.g_2;
import c.d.a.k;
import c.d.a.t;

import java.io.IOException;

/**
 * Message type with twenty-two string fields, one long, one int and one nested EventBatch. Each
 * field has a fixed field number, from 1 to 25. The writer, the size method, the merge visitor and
 * the stream reader must all use the same numbers.
 */
public final class ClientInfo extends
        k<ClientInfo, ClientInfo.Builder> implements
        SpanOrBuilder
{
    /**
     * Every string field starts as "" rather than null. The writer, size and merge code call
     * isEmpty() on these fields with no null check, so they must never hold null.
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

    public String title;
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
     * The string setters reject null with NullPointerException. This keeps the non-null rule that
     * the isEmpty() checks depend on.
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
     * There is no null check for durationMillis. A value of 0 counts as unset: it is not written
     * and not counted in size.
     */
    public long durationMillis;

    public final void setDurationMillis(long value) {

        durationMillis = value;
    }

    /**
     * A retryCount of 0 counts as unset, the same as durationMillis. Negative values are stored as
     * given.
     */
    public int retryCount;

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
     * extras is the only field that may be null. Null means absent, and an EventBatch with no
     * content still counts as present.
     */
    public EventBatch extras;

    /**
     * When extras is null, this returns the shared default view instead of null. Callers cannot
     * tell absent from default through this getter; only a direct field null check can.
     */
    public EventBatch getExtras() {
        return extras == null ? EventBatch.getDefaultInstanceView() : extras;
    }

    /**
     * The builder is built here, so later changes to it do not reach this object. A null builder
     * throws here before the field is assigned.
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
     * Fields are written in ascending field-number order, 1 through 25. Empty strings and zero
     * numbers are left out, so a default instance writes nothing.
     */
    @Override
    public void a(g_2 output)
            throws IOException {
        if (!title.isEmpty()) {
            output.a(1, getTitle());
        }
        if (!subtitle.isEmpty()) {
            output.a(2, getSubtitle());
        }
        if (!url.isEmpty()) {
            output.a(3, getUrl());
        }
        // durationMillis and retryCount go through a different call than the strings because they
        // are numbers, not length-delimited text.
        if (durationMillis != 0L) {
            output.b(4, durationMillis);
        }
        if (retryCount != 0) {
            output.b(5, retryCount);
        }
        if (!content.isEmpty()) {
            output.a(6, getContent());
        }
        // extras is written whenever it is non-null, even if it is empty. This differs from the
        // strings, which are skipped when empty.
        if (extras != null) {
            output.a(7, getExtras());
        }
        if (!author.isEmpty()) {
            output.a(8, getAuthor());
        }
        if (!source.isEmpty()) {
            output.a(9, getSource());
        }
        if (!category.isEmpty()) {
            output.a(10, getCategory());
        }
        if (!tag.isEmpty()) {
            output.a(11, getTag());
        }
        if (!summary.isEmpty()) {
            output.a(12, getSummary());
        }
        if (!path.isEmpty()) {
            output.a(13, getPath());
        }
        if (!host.isEmpty()) {
            output.a(14, getHost());
        }
        if (!region.isEmpty()) {
            output.a(15, getRegion());
        }
        if (!language.isEmpty()) {
            output.a(16, getLanguage());
        }
        if (!locale.isEmpty()) {
            output.a(17, getLocale());
        }
        if (!platform.isEmpty()) {
            output.a(18, getPlatform());
        }
        if (!version.isEmpty()) {
            output.a(19, getVersion());
        }
        if (!model.isEmpty()) {
            output.a(20, getModel());
        }
        if (!label.isEmpty()) {
            output.a(21, getLabel());
        }
        if (!token.isEmpty()) {
            output.a(22, getToken());
        }
        if (!agent.isEmpty()) {
            output.a(23, getAgent());
        }
        if (!signature.isEmpty()) {
            output.a(24, getSignature());
        }
        if (!hash.isEmpty()) {
            output.a(25, getHash());
        }
    }

    /**
     * Returns the encoded size using the same skip rules as the writer. If the two disagree on any
     * field, the size will not match what is written.
     */
    @Override
    public int c() {
        // c_4 caches the computed size, and -1 marks it as not yet computed. After the first call,
        // the cached value is returned even if fields have changed since.
        int size = c_4;
        if (size != -1) return size;

        // Each term adds the tag bytes and the payload bytes for one present field. Absent fields
        // add 0, so a default instance has size 0.
        size = 0;
        if (!title.isEmpty()) {
            size += g_2.b(1, getTitle());
        }
        if (!subtitle.isEmpty()) {
            size += g_2.b(2, getSubtitle());
        }
        if (!url.isEmpty()) {
            size += g_2.b(3, getUrl());
        }
        if (durationMillis != 0L) {
            size += g_2.c(4, durationMillis);
        }
        if (retryCount != 0) {
            size += g_2.d(5, retryCount);
        }
        if (!content.isEmpty()) {
            size += g_2.b(6, getContent());
        }
        if (extras != null) {
            size += g_2.b(7, getExtras());
        }
        if (!author.isEmpty()) {
            size += g_2.b(8, getAuthor());
        }
        if (!source.isEmpty()) {
            size += g_2.b(9, getSource());
        }
        if (!category.isEmpty()) {
            size += g_2.b(10, getCategory());
        }
        if (!tag.isEmpty()) {
            size += g_2.b(11, getTag());
        }
        if (!summary.isEmpty()) {
            size += g_2.b(12, getSummary());
        }
        if (!path.isEmpty()) {
            size += g_2.b(13, getPath());
        }
        if (!host.isEmpty()) {
            size += g_2.b(14, getHost());
        }
        if (!region.isEmpty()) {
            size += g_2.b(15, getRegion());
        }
        if (!language.isEmpty()) {
            size += g_2.b(16, getLanguage());
        }
        if (!locale.isEmpty()) {
            size += g_2.b(17, getLocale());
        }
        if (!platform.isEmpty()) {
            size += g_2.b(18, getPlatform());
        }
        if (!version.isEmpty()) {
            size += g_2.b(19, getVersion());
        }
        if (!model.isEmpty()) {
            size += g_2.b(20, getModel());
        }
        if (!label.isEmpty()) {
            size += g_2.b(21, getLabel());
        }
        if (!token.isEmpty()) {
            size += g_2.b(22, getToken());
        }
        if (!agent.isEmpty()) {
            size += g_2.b(23, getAgent());
        }
        if (!signature.isEmpty()) {
            size += g_2.b(24, getSignature());
        }
        if (!hash.isEmpty()) {
            size += g_2.b(25, getHash());
        }
        // The size is stored so later calls skip the full recount.
        c_4 = size;
        return size;
    }

    /**
     * There is one shared default instance with all fields at their defaults. It is built once in
     * the static block below.
     */
    public static ClientInfo getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * New builders come from the default instance, so every builder starts with all fields empty
     * or zero.
     */
    public static ClientInfo.Builder newBuilder() {
        return (ClientInfo.Builder) defaultInstance.d();
    }

    /**
     * Each builder setter calls d() first and then the matching static apply method on the held
     * instance b. Null checks happen in the instance setters.
     */
    public static final class Builder extends
            k.b_2<
                    ClientInfo, ClientInfo.Builder> implements
            SpanOrBuilder {
        public Builder() {
            super(defaultInstance);
        }


        public ClientInfo.Builder setRetryCount(int value) {
            d();
            applyRetryCount((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setDurationMillis(long value) {
            d();
            applyDurationMillis((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setExtras(EventBatch.Builder value) {
            d();
            applyExtras((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setToken(String value) {
            d();
            applyToken((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setRegion(String value) {
            d();
            applyRegion((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setTag(String value) {
            d();
            applyTag((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setCategory(String value) {
            d();
            applyCategory((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setSource(String value) {
            d();
            applySource((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setAuthor(String value) {
            d();
            applyAuthor((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setPath(String value) {
            d();
            applyPath((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setLocale(String value) {
            d();
            applyLocale((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setHash(String value) {
            d();
            applyHash((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setUrl(String value) {
            d();
            applyUrl((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setSummary(String value) {
            d();
            applySummary((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setLanguage(String value) {
            d();
            applyLanguage((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setPlatform(String value) {
            d();
            applyPlatform((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setVersion(String value) {
            d();
            applyVersion((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setAgent(String value) {
            d();
            applyAgent((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setLabel(String value) {
            d();
            applyLabel((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setModel(String value) {
            d();
            applyModel((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setContent(String value) {
            d();
            applyContent((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setHost(String value) {
            d();
            applyHost((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setSignature(String value) {
            d();
            applySignature((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setTitle(String value) {
            d();
            applyTitle((ClientInfo) b, value);
            return this;
        }

        public ClientInfo.Builder setSubtitle(String value) {
            d();
            applySubtitle((ClientInfo) b, value);
            return this;
        }

    }

    /**
     * Dispatches on the requested operation. NEW_MUTABLE_INSTANCE gives a fresh, all-default
     * object, and any operation not listed throws UnsupportedOperationException.
     */
    @Override
    public final Object a(j method,
                                             Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ClientInfo();
            }
            case IS_INITIALIZED: {
                return defaultInstance;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new ClientInfo.Builder();
            }
            // Merge step for each field: the visitor gets this object's value with a has-value
            // flag and the other object's value with its flag. For strings, the flag is non-empty;
            // for numbers, it is non-zero.
            case VISIT: {
                k_2 visitor = (k_2) arg0;
                ClientInfo other = (ClientInfo) arg1;
                title = visitor.a(!title.isEmpty(),
                        title, !other.title.isEmpty(), other.title);
                subtitle = visitor.a(!subtitle.isEmpty(),
                        subtitle, !other.subtitle.isEmpty(), other.subtitle);
                url = visitor.a(!url.isEmpty(),
                        url, !other.url.isEmpty(), other.url);
                durationMillis = visitor.a(durationMillis != 0L,
                        durationMillis, other.durationMillis != 0L, other.durationMillis);
                retryCount = visitor.a(retryCount != 0,
                        retryCount, other.retryCount != 0, other.retryCount);
                content = visitor.a(!content.isEmpty(),
                        content, !other.content.isEmpty(), other.content);
                // extras has no has-value flag and is passed as an object pair, because null is
                // what marks it absent.
                extras = (EventBatch) visitor.a(extras, other.extras);
                author = visitor.a(!author.isEmpty(),
                        author, !other.author.isEmpty(), other.author);
                source = visitor.a(!source.isEmpty(),
                        source, !other.source.isEmpty(), other.source);
                category = visitor.a(!category.isEmpty(),
                        category, !other.category.isEmpty(), other.category);
                tag = visitor.a(!tag.isEmpty(),
                        tag, !other.tag.isEmpty(), other.tag);
                summary = visitor.a(!summary.isEmpty(),
                        summary, !other.summary.isEmpty(), other.summary);
                path = visitor.a(!path.isEmpty(),
                        path, !other.path.isEmpty(), other.path);
                host = visitor.a(!host.isEmpty(),
                        host, !other.host.isEmpty(), other.host);
                region = visitor.a(!region.isEmpty(),
                        region, !other.region.isEmpty(), other.region);
                language = visitor.a(!language.isEmpty(),
                        language, !other.language.isEmpty(), other.language);
                locale = visitor.a(!locale.isEmpty(),
                        locale, !other.locale.isEmpty(), other.locale);
                platform = visitor.a(!platform.isEmpty(),
                        platform, !other.platform.isEmpty(), other.platform);
                version = visitor.a(!version.isEmpty(),
                        version, !other.version.isEmpty(), other.version);
                model = visitor.a(!model.isEmpty(),
                        model, !other.model.isEmpty(), other.model);
                label = visitor.a(!label.isEmpty(),
                        label, !other.label.isEmpty(), other.label);
                token = visitor.a(!token.isEmpty(),
                        token, !other.token.isEmpty(), other.token);
                agent = visitor.a(!agent.isEmpty(),
                        agent, !other.agent.isEmpty(), other.agent);
                signature = visitor.a(!signature.isEmpty(),
                        signature, !other.signature.isEmpty(), other.signature);
                hash = visitor.a(!hash.isEmpty(),
                        hash, !other.hash.isEmpty(), other.hash);
                i info = i.a;
                return this;
            }
            // Reads tag/value pairs until tag 0. Each tag is field number times 8 plus wire type.
            // For example, title is 1*8+2 = 10 and durationMillis is 4*8+0 = 32.
            case MERGE_FROM_STREAM: {
                f_2 input = (f_2) arg0;
                c.d.a.i extensionRegistry = (c.d.a.i) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A later value for the same string or number field replaces the earlier
                        // one. Only extras is merged instead.
                        int fieldTag = input.l();
                        switch (fieldTag) {
                            case 0: {
                                // end of input
                                done = true;
                                break;
                            }
                            case 10: {
                                title = input.k();
                                break;
                            }
                            case 18: {
                                subtitle = input.k();
                                break;
                            }
                            case 26: {
                                url = input.k();
                                break;
                            }
                            // Tags 32 and 40 use wire type 0 (varint), since 4*8 = 32 and 5*8 =
                            // 40. The string tags all end in type 2.
                            case 32: {
                                durationMillis = input.n();
                                break;
                            }
                            case 40: {
                                retryCount = input.d();
                                break;
                            }
                            case 50: {
                                content = input.k();
                                break;
                            }
                            case 58: {
                                // merge the parsed message into any extras already present
                                EventBatch.Builder subBuilder = null;
                                if (extras != null) {
                                    subBuilder = (EventBatch.Builder) extras.d();
                                }
                                // The newly read extras replaces the field first. If an earlier
                                // extras existed, its builder then merges in the new one, so
                                // repeated occurrences add up instead of overwriting.
                                extras = input.a(EventBatch.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.b(extras);
                                    extras = (EventBatch) subBuilder.c();
                                }
                                break;
                            }
                            case 66: {
                                author = input.k();
                                break;
                            }
                            case 74: {
                                source = input.k();
                                break;
                            }
                            case 82: {
                                category = input.k();
                                break;
                            }
                            case 90: {
                                tag = input.k();
                                break;
                            }
                            case 98: {
                                summary = input.k();
                                break;
                            }
                            case 106: {
                                path = input.k();
                                break;
                            }
                            case 114: {
                                host = input.k();
                                break;
                            }
                            case 122: {
                                region = input.k();
                                break;
                            }
                            // From field 16 on, tags are 128 or higher. For example, language is
                            // 16*8+2 = 130, so the tag itself takes two bytes.
                            case 130: {
                                language = input.k();
                                break;
                            }
                            case 138: {
                                locale = input.k();
                                break;
                            }
                            case 146: {
                                platform = input.k();
                                break;
                            }
                            case 154: {
                                version = input.k();
                                break;
                            }
                            case 162: {
                                model = input.k();
                                break;
                            }
                            case 170: {
                                label = input.k();
                                break;
                            }
                            case 178: {
                                token = input.k();
                                break;
                            }
                            case 186: {
                                agent = input.k();
                                break;
                            }
                            case 194: {
                                signature = input.k();
                                break;
                            }
                            case 202: {
                                hash = input.k();
                                break;
                            }
                            // If an unknown tag is accepted by the call in the condition, reading
                            // continues; if it is refused, reading stops. Unknown fields are not
                            // stored in any named field.
                            default: {
                                if (!input.f(fieldTag)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (c.d.a.m e) {
                        // The parse failure is tied to this partly filled object before it is
                        // rethrown unchecked. Fields read before the failure stay set.
                        e.a(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // Plain I/O errors are turned into the same parse exception type. This way
                        // callers see one failure type, again linked to this object.
                        c.d.a.m exception = new c.d.a.m(
                                e.getMessage());
                        exception.a(this);
                        throw new RuntimeException(exception);
                    } finally {
                    }
                }
            }
            case GET_DEFAULT_INSTANCE: {
                return defaultInstance;
            }
            // The parser is created at most once. The second null check inside the lock stops two
            // threads from both creating it, and PARSER is volatile so the unlocked first read
            // sees a fully built object.
            case GET_PARSER: {
                // lazily create the parser with double-checked locking
                if (PARSER == null) {
                    synchronized (ClientInfo.class) {
                        if (PARSER == null) {
                            PARSER = new c_2<ClientInfo>(
                                    defaultInstance);
                        }
                    }
                }
                return PARSER;
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }

    }

    /**
     * The static apply methods only pass through to the instance setters. The builder uses them,
     * so the null rules are the same on both paths.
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

    public static void applyDurationMillis(ClientInfo instance, long value) {
        instance.setDurationMillis(value);
    }

    public static void applyRetryCount(ClientInfo instance, int value) {
        instance.setRetryCount(value);
    }

    public static void applyContent(ClientInfo instance, String value) {
        instance.setContent(value);
    }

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
     * Shared by getDefaultInstance, newBuilder, the Builder constructor and the parser. Changing
     * it would affect all of them.
     */
    public static final ClientInfo defaultInstance;

    static {
        // h() is called on the default instance once, right after it is built, before any builder
        // or parser can use it.
        defaultInstance = new ClientInfo();
        defaultInstance.h();
    }

    /**
     * Stays null until GET_PARSER is first requested.
     */
    public static volatile t<ClientInfo> PARSER;
}
