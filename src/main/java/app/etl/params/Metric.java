/*
 * Holds one metric record of six strings, one double, one float and four 64-bit integers, and
 * moves it to and from the protobuf wire format. Values are set through the nested Builder, whose
 * setters call copyOnWrite() and then the private setters, which reject null strings. writeTo()
 * and getSerializedSize() skip every field still at its empty or zero default. The
 * MERGE_FROM_STREAM branch of dynamicMethod reads fields back by tag. One immutable
 * DEFAULT_INSTANCE seeds new builders and the lazily built PARSER, which EventBatch calls through
 * Metric.parser() to read each of its items.
 */
package app.etl.params;

/**
 * 评测指标
 */
public final class Metric extends
    com.google.protobuf.GeneratedMessageLite<Metric, Metric.Builder> implements
    MetricOrBuilder {
  /**
   * All string fields start as "", so the isEmpty checks in writeTo(), getSerializedSize() and VISIT
   * never see null.
   */
  private Metric() {
    key_ = "";
    label_ = "";
    unit_ = "";
    note_ = "";
    kind_ = "";
    displayUnit_ = "";
  }
  private String key_;
  /**
   * 键名
   * </pre>
   *
   * <code>string key = 1;</code>
   */
  public String getKey() {
    return key_;
  }
  /**
   * 键名
   * </pre>
   *
   * <code>string key = 1;</code>
   */
  private void setKey(
      String value) {
    // A null is refused before the assignment, so key_ keeps its previous value and stays
    // non-null; coming from the Builder, copyOnWrite() has already run by the time this throws.
    if (value == null) {
    throw new NullPointerException();
  }
  
    key_ = value;
  }
  private String label_;
  /**
   * 标签
   * </pre>
   *
   * <code>string label = 2;</code>
   */
  public String getLabel() {
    return label_;
  }
  /**
   * 标签
   * </pre>
   *
   * <code>string label = 2;</code>
   */
  private void setLabel(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    label_ = value;
  }
  private String unit_;
  /**
   * 单位
   * </pre>
   *
   * <code>string unit = 3;</code>
   */
  public String getUnit() {
    return unit_;
  }
  /**
   * 单位
   * </pre>
   *
   * <code>string unit = 3;</code>
   */
  private void setUnit(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    unit_ = value;
  }
  /**
   * Stays 0.0 until set. Java treats -0.0 == 0.0 as true, so a weight of -0.0 is neither written
   * nor counted, and a parsed copy holds 0.0 instead.
   */
  private double weight_;
  /**
   * 权重
   * </pre>
   *
   * <code>double weight = 4;</code>
   */
  private void setWeight(double value) {
    
    weight_ = value;
  }
  /**
   * The default test is scale_ != 0F, so -0.0F counts as unset and is dropped, while NaN != 0F is
   * true, so a NaN scale is written as its tag plus 4 bytes.
   */
  private float scale_;
  /**
   * 比例
   * </pre>
   *
   * <code>float scale = 5;</code>
   */
  private void setScale(float value) {
    
    scale_ = value;
  }
  /**
   * Sent as an int64 varint, so the sign changes the cost: -1 takes a 1-byte tag plus 10 value
   * bytes, 11 in all, while 1 takes 2.
   */
  private long minNanos_;
  /**
   * 最小值
   * </pre>
   *
   * <code>int64 min_nanos = 6;</code>
   */
  private void setMinNanos(long value) {
    
    minNanos_ = value;
  }
  private long maxNanos_;
  /**
   * 最大值
   * </pre>
   *
   * <code>int64 max_nanos = 7;</code>
   */
  private void setMaxNanos(long value) {
    
    maxNanos_ = value;
  }
  private String note_;
  /**
   * 说明
   * </pre>
   *
   * <code>string note = 8;</code>
   */
  public String getNote() {
    return note_;
  }
  /**
   * 说明
   * </pre>
   *
   * <code>string note = 8;</code>
   */
  private void setNote(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    note_ = value;
  }
  private String kind_;
  /**
   * 分类
   * </pre>
   *
   * <code>string kind = 9;</code>
   */
  public String getKind() {
    return kind_;
  }
  /**
   * 分类
   * </pre>
   *
   * <code>string kind = 9;</code>
   */
  private void setKind(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    kind_ = value;
  }
  private long sampleCount_;
  /**
   * 样本总数
   * </pre>
   *
   * <code>int64 sample_count = 10;</code>
   */
  private void setSampleCount(long value) {
    
    sampleCount_ = value;
  }
  private long sampleSum_;
  /**
   * 累计值
   * </pre>
   *
   * <code>int64 sample_sum = 11;</code>
   */
  private void setSampleSum(long value) {
    
    sampleSum_ = value;
  }
  private String displayUnit_;
  /**
   * 显示单位
   * </pre>
   *
   * <code>string display_unit = 12;</code>
   */
  public String getDisplayUnit() {
    return displayUnit_;
  }
  /**
   * 显示单位
   * </pre>
   *
   * <code>string display_unit = 12;</code>
   */
  private void setDisplayUnit(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    displayUnit_ = value;
  }

  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // isEmpty() is called without a null check; that relies on the constructor starting every
    // string at "" and the setters refusing null.
    if (!key_.isEmpty()) {
      output.writeString(1, getKey());
    }
    if (!label_.isEmpty()) {
      output.writeString(2, getLabel());
    }
    if (!unit_.isEmpty()) {
      output.writeString(3, getUnit());
    }
    // A set weight always costs 9 bytes: the one-byte tag 33 and eight fixed bytes, whatever the
    // value.
    if (weight_ != 0D) {
      output.writeDouble(4, weight_);
    }
    // A set scale always costs 5 bytes: the one-byte tag 45 and four fixed bytes.
    if (scale_ != 0F) {
      output.writeFloat(5, scale_);
    }
    if (minNanos_ != 0L) {
      output.writeInt64(6, minNanos_);
    }
    if (maxNanos_ != 0L) {
      output.writeInt64(7, maxNanos_);
    }
    if (!note_.isEmpty()) {
      output.writeString(8, getNote());
    }
    if (!kind_.isEmpty()) {
      output.writeString(9, getKind());
    }
    if (sampleCount_ != 0L) {
      output.writeInt64(10, sampleCount_);
    }
    if (sampleSum_ != 0L) {
      output.writeInt64(11, sampleSum_);
    }
    if (!displayUnit_.isEmpty()) {
      output.writeString(12, getDisplayUnit());
    }
  }
  /**
   * The size is cached in memoizedSerializedSize, where -1 means not yet computed. Each branch must
   * match its counterpart in writeTo(), or the cached size will not match the bytes written.
   */
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    // Worked example: with only key "abc" and weight 2.5 set, the key adds 1 tag byte, 1 length
    // byte and 3 data bytes, 5 in all, and the weight adds 9, so the result is 14.
    if (!key_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, getKey());
    }
    if (!label_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(2, getLabel());
    }
    if (!unit_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(3, getUnit());
    }
    if (weight_ != 0D) {
      size += com.google.protobuf.CodedOutputStream
        .computeDoubleSize(4, weight_);
    }
    if (scale_ != 0F) {
      size += com.google.protobuf.CodedOutputStream
        .computeFloatSize(5, scale_);
    }
    if (minNanos_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(6, minNanos_);
    }
    if (maxNanos_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(7, maxNanos_);
    }
    if (!note_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(8, getNote());
    }
    if (!kind_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(9, getKind());
    }
    if (sampleCount_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(10, sampleCount_);
    }
    if (sampleSum_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(11, sampleSum_);
    }
    if (!displayUnit_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(12, getDisplayUnit());
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * The builder starts from the shared DEFAULT_INSTANCE, and its setters only reach an instance
   * after copyOnWrite() has run.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * <pre>
   * 评测指标
   * </pre>
   *
   * Protobuf type {@code app.etl.params.Metric}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        Metric, Builder> implements
      MetricOrBuilder {
    // Construct using app.etl.params.Metric.newBuilder()
    private Builder() {
      // Only reached through the NEW_BUILDER case of dynamicMethod, which the toBuilder() call in
      // newBuilder() leads to.
      super(DEFAULT_INSTANCE);
    }


    /**
     * 键名
     * </pre>
     *
     * <code>string key = 1;</code>
     */
    public Builder setKey(
        String value) {
      // copyOnWrite() is called before each write in every Builder setter. The write then goes
      // through the casted instance.
      copyOnWrite();
      ((Metric) instance).setKey(value);
      return this;
    }

    /**
     * 标签
     * </pre>
     *
     * <code>string label = 2;</code>
     */
    public Builder setLabel(
        String value) {
      // Every Builder setter returns this so calls can be chained; a null string still passes
      // copyOnWrite() and then throws NullPointerException in the private setter.
      copyOnWrite();
      ((Metric) instance).setLabel(value);
      return this;
    }

    /**
     * 单位
     * </pre>
     *
     * <code>string unit = 3;</code>
     */
    public Builder setUnit(
        String value) {
      copyOnWrite();
      ((Metric) instance).setUnit(value);
      return this;
    }

    /**
     * 权重
     * </pre>
     *
     * <code>double weight = 4;</code>
     */
    public Builder setWeight(double value) {
      copyOnWrite();
      ((Metric) instance).setWeight(value);
      return this;
    }

    /**
     * 比例
     * </pre>
     *
     * <code>float scale = 5;</code>
     */
    public Builder setScale(float value) {
      copyOnWrite();
      ((Metric) instance).setScale(value);
      return this;
    }

    /**
     * 最小值
     * </pre>
     *
     * <code>int64 min_nanos = 6;</code>
     */
    public Builder setMinNanos(long value) {
      copyOnWrite();
      ((Metric) instance).setMinNanos(value);
      return this;
    }

    /**
     * 最大值
     * </pre>
     *
     * <code>int64 max_nanos = 7;</code>
     */
    public Builder setMaxNanos(long value) {
      copyOnWrite();
      ((Metric) instance).setMaxNanos(value);
      return this;
    }

    /**
     * 说明
     * </pre>
     *
     * <code>string note = 8;</code>
     */
    public Builder setNote(
        String value) {
      copyOnWrite();
      ((Metric) instance).setNote(value);
      return this;
    }

    /**
     * 分类
     * </pre>
     *
     * <code>string kind = 9;</code>
     */
    public Builder setKind(
        String value) {
      copyOnWrite();
      ((Metric) instance).setKind(value);
      return this;
    }

    /**
     * 样本总数
     * </pre>
     *
     * <code>int64 sample_count = 10;</code>
     */
    public Builder setSampleCount(long value) {
      copyOnWrite();
      ((Metric) instance).setSampleCount(value);
      return this;
    }

    /**
     * 累计值
     * </pre>
     *
     * <code>int64 sample_sum = 11;</code>
     */
    public Builder setSampleSum(long value) {
      copyOnWrite();
      ((Metric) instance).setSampleSum(value);
      return this;
    }

    /**
     * 显示单位
     * </pre>
     *
     * <code>string display_unit = 12;</code>
     */
    public Builder setDisplayUnit(
        String value) {
      copyOnWrite();
      ((Metric) instance).setDisplayUnit(value);
      return this;
    }
  }
  /**
   * Single entry point for the per-type operations named by method. Only VISIT and
   * MERGE_FROM_STREAM read arg0 and arg1. Any method with no case here ends in
   * UnsupportedOperationException.
   */
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Metric();
      }
      // Metric has no field that must be present, so no field is checked and the same non-null
      // default instance comes back every time.
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Metric has no repeated or message field, so unlike EventBatch there is no list to freeze
      // and nothing is done.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // Each field goes to the visitor with two flags saying whether this side and other's side
      // differ from the default (empty string or zero). The visitor's return value replaces the
      // field, in field-number order 1 to 12.
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Metric other = (Metric) arg1;
        key_ = visitor.visitString(!key_.isEmpty(),
            key_, !other.key_.isEmpty(), other.key_);
        label_ = visitor.visitString(!label_.isEmpty(),
            label_, !other.label_.isEmpty(), other.label_);
        unit_ = visitor.visitString(!unit_.isEmpty(),
            unit_, !other.unit_.isEmpty(), other.unit_);
        weight_ = visitor.visitDouble(weight_ != 0D, weight_,
            other.weight_ != 0D, other.weight_);
        scale_ = visitor.visitFloat(scale_ != 0F, scale_,
            other.scale_ != 0F, other.scale_);
        minNanos_ = visitor.visitLong(minNanos_ != 0L, minNanos_,
            other.minNanos_ != 0L, other.minNanos_);
        maxNanos_ = visitor.visitLong(maxNanos_ != 0L, maxNanos_,
            other.maxNanos_ != 0L, other.maxNanos_);
        note_ = visitor.visitString(!note_.isEmpty(),
            note_, !other.note_.isEmpty(), other.note_);
        kind_ = visitor.visitString(!kind_.isEmpty(),
            kind_, !other.kind_.isEmpty(), other.kind_);
        sampleCount_ = visitor.visitLong(sampleCount_ != 0L, sampleCount_,
            other.sampleCount_ != 0L, other.sampleCount_);
        sampleSum_ = visitor.visitLong(sampleSum_ != 0L, sampleSum_,
            other.sampleSum_ != 0L, other.sampleSum_);
        displayUnit_ = visitor.visitString(!displayUnit_.isEmpty(),
            displayUnit_, !other.displayUnit_.isEmpty(), other.displayUnit_);
        // Metric keeps no presenceBits field, unlike EventBatch, so there is nothing to combine
        // when the merging visitor is used.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
        }
        return this;
      }
      // Reads until readTag() returns 0 at the end of input or skipField returns false. A field
      // seen twice keeps its last value, because every case assigns rather than appends. With no
      // exception, control falls through to GET_DEFAULT_INSTANCE and returns DEFAULT_INSTANCE,
      // which is why "fallthrough" is suppressed.
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            // Each tag is the field number shifted left by 3, ORed with the wire type, so 10 is
            // field 1 with wire type 2 (length-delimited). A known field arriving with another
            // wire type gives a different tag and lands in default, where it is skipped.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unknown tags go to input.skipField. A false return ends parsing.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              case 10: {
                // readStringRequireUtf8 rejects bytes that are not valid UTF-8 with
                // InvalidProtocolBufferException, which the first catch below handles. Cases 18,
                // 26, 66, 74 and 98 read strings the same way.
                String s = input.readStringRequireUtf8();

                key_ = s;
                break;
              }
              case 18: {
                String s = input.readStringRequireUtf8();

                label_ = s;
                break;
              }
              case 26: {
                String s = input.readStringRequireUtf8();

                unit_ = s;
                break;
              }
              // 33 is field 4 with wire type 1 (fixed 64-bit), matching the writeDouble call in
              // writeTo().
              case 33: {

                weight_ = input.readDouble();
                break;
              }
              // 45 is field 5 with wire type 5 (fixed 32-bit), matching writeFloat.
              case 45: {

                scale_ = input.readFloat();
                break;
              }
              // 48 is field 6 with wire type 0 (varint); 56, 80 and 88 follow the same pattern for
              // fields 7, 10 and 11.
              case 48: {

                minNanos_ = input.readInt64();
                break;
              }
              case 56: {

                maxNanos_ = input.readInt64();
                break;
              }
              case 66: {
                String s = input.readStringRequireUtf8();

                note_ = s;
                break;
              }
              case 74: {
                String s = input.readStringRequireUtf8();

                kind_ = s;
                break;
              }
              case 80: {

                sampleCount_ = input.readInt64();
                break;
              }
              case 88: {

                sampleSum_ = input.readInt64();
                break;
              }
              // 98 is field 12 with wire type 2. EventBatch uses the same tag value for its
              // message field, which is harmless because each class parses only its own bytes.
              case 98: {
                String s = input.readStringRequireUtf8();

                displayUnit_ = s;
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Attaches this partly filled Metric before wrapping it in RuntimeException, so fields
          // read before the failure can still be reached from the exception.
          e.setUnfinishedMessage(this);
          throw new RuntimeException(e);
        } catch (java.io.IOException e) {
          // An IOException is wrapped in InvalidProtocolBufferException so every failure leaves this
          // method in the same
          // form.
          com.google.protobuf.InvalidProtocolBufferException exception = new com.google.protobuf.InvalidProtocolBufferException(
              e.getMessage());
          exception.setUnfinishedMessage(this);
          throw new RuntimeException(exception);
        } finally {
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // PARSER is built at most once. The volatile read outside the lock skips synchronization
        // once it is set, and the second null check inside stops two threads that both saw null
        // from each building one.
        if (PARSER == null) {    synchronized (Metric.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<Metric>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    // Only reached for a method value with no case above, since every case either returns, throws
    // or falls through to a case that returns.
    throw new UnsupportedOperationException();
  }


  // @@protoc_insertion_point(class_scope:app.etl.params.Metric)
  private static final Metric DEFAULT_INSTANCE;
  static {
    // The default instance is assigned before makeImmutable() is called on it.
    Metric defaultInstance = new Metric();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.makeImmutable();
  }

  /**
   * volatile makes a PARSER assigned inside the synchronized block visible to threads that read it
   * without taking the lock.
   */
  private static volatile com.google.protobuf.Parser<Metric> PARSER;

  /**
   * Goes through the default instance instead of reading PARSER directly, so a caller never sees
   * the field while it is still null.
   */
  public static com.google.protobuf.Parser<Metric> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
