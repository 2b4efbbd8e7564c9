package app.etl.params;

/**
 * 事件批次
 */
public final class EventBatch extends
    com.google.protobuf.GeneratedMessageLite<EventBatch, EventBatch.Builder> implements
    EventBatchOrBuilder {
  /**
   * Every string field starts as "" rather than null, so the isEmpty checks in writeTo(),
   * getSerializedSize() and VISIT can run without a null check.
   */
  private EventBatch() {
    name_ = "";
    source_ = "";
    category_ = "";
    host_ = "";
    level_ = "";
    tag_ = "";
    // items_ starts from the value emptyProtobufList() returns. Writes go through
    // ensureItemsIsMutable, which replaces the list whenever items_.isModifiable() is false.
    items_ = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    message_ = "";
    detail_ = "";
  }
  /**
   * presenceBits is never read or set in this class except in VISIT, where it is OR-ed with the
   * other message's bits.
   */
  private int presenceBits;
  private String name_;
  /**
   * 名称
   * </pre>
   *
   * <code>string name = 1;</code>
   */
  public String getName() {
    return name_;
  }
  /**
   * 名称
   * </pre>
   *
   * <code>string name = 1;</code>
   */
  private void setName(
      String value) {
    // Null is rejected here and by every string setter, which keeps the no-null rule the isEmpty
    // checks rely on. Clearing a field takes "" instead.
    if (value == null) {
    throw new NullPointerException();
  }
  
    name_ = value;
  }
  private String source_;
  /**
   * 来源
   * </pre>
   *
   * <code>string source = 2;</code>
   */
  public String getSource() {
    return source_;
  }
  /**
   * 来源
   * </pre>
   *
   * <code>string source = 2;</code>
   */
  private void setSource(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    source_ = value;
  }
  private String category_;
  /**
   * 分类
   * </pre>
   *
   * <code>string category = 3;</code>
   */
  public String getCategory() {
    return category_;
  }
  /**
   * 分类
   * </pre>
   *
   * <code>string category = 3;</code>
   */
  private void setCategory(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    category_ = value;
  }
  private String host_;
  /**
   * 主机
   * </pre>
   *
   * <code>string host = 4;</code>
   */
  public String getHost() {
    return host_;
  }
  /**
   * 主机
   * </pre>
   *
   * <code>string host = 4;</code>
   */
  private void setHost(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    host_ = value;
  }
  private String level_;
  /**
   * 级别
   * </pre>
   *
   * <code>string level = 5;</code>
   */
  public String getLevel() {
    return level_;
  }
  /**
   * 级别
   * </pre>
   *
   * <code>string level = 5;</code>
   */
  private void setLevel(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    level_ = value;
  }
  /**
   * startNanos_ (field 6) has no setter, so it is set only by parsing or by VISIT.
   */
  private long startNanos_;
  private String tag_;
  /**
   * 标签
   * </pre>
   *
   * <code>string tag = 7;</code>
   */
  public String getTag() {
    return tag_;
  }
  /**
   * 标签
   * </pre>
   *
   * <code>string tag = 7;</code>
   */
  private void setTag(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    tag_ = value;
  }
  private long endNanos_;
  /**
   * 结束时间
   * </pre>
   *
   * <code>int64 end_nanos = 8;</code>
   */
  private void setEndNanos(long value) {
    
    endNanos_ = value;
  }
  private long durationNanos_;
  /**
   * 耗时
   * </pre>
   *
   * <code>int64 duration_nanos = 9;</code>
   */
  private void setDurationNanos(long value) {
    
    durationNanos_ = value;
  }
  /**
   * sequence_ (field 10) has no setter and is filled only by parsing or by VISIT.
   */
  private long sequence_;
  private com.google.protobuf.Internal.ProtobufList<Metric> items_;
  private void ensureItemsIsMutable() {
    // The list is replaced rather than changed in place when items_.isModifiable() is false. This
    // is the same check the stream parser makes before its add.
    if (!items_.isModifiable()) {
      items_ = com.google.protobuf.GeneratedMessageLite.mutableCopy(items_);
     }
  }
  /**
   * 详情
   * </pre>
   *
   * <code>repeated .app.etl.params.Metric items = 11;</code>
   */
  private void addAllItems(
      Iterable<? extends Metric> values) {
    // The mutability check must run before the copy into items_, or values would go into a list
    // that items_.isModifiable() reports as not writable.
    ensureItemsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, items_);
  }
  private String message_;
  /**
   * 消息内容
   * </pre>
   *
   * <code>string message = 12;</code>
   */
  public String getMessage() {
    return message_;
  }
  /**
   * 消息内容
   * </pre>
   *
   * <code>string message = 12;</code>
   */
  private void setMessage(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    message_ = value;
  }
  /**
   * count_ (field 13) has no setter and is filled only by parsing or by VISIT.
   */
  private int count_;
  private String detail_;
  /**
   * 详情
   * </pre>
   *
   * <code>string detail = 14;</code>
   */
  public String getDetail() {
    return detail_;
  }
  /**
   * 详情
   * </pre>
   *
   * <code>string detail = 14;</code>
   */
  private void setDetail(
      String value) {
    if (value == null) {
    throw new NullPointerException();
  }
  
    detail_ = value;
  }
  private double ratio_;
  /**
   * 比例
   * </pre>
   *
   * <code>double ratio = 15;</code>
   */
  private void setRatio(double value) {
    
    ratio_ = value;
  }

  /**
   * Fields are written in ascending field-number order. A field is skipped when it holds its zero
   * value: "", 0, 0.0 or an empty list. Each item in items_ is written under field 11, one entry
   * per element, in list order.
   */
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    if (!name_.isEmpty()) {
      output.writeString(1, getName());
    }
    if (!source_.isEmpty()) {
      output.writeString(2, getSource());
    }
    if (!category_.isEmpty()) {
      output.writeString(3, getCategory());
    }
    if (!host_.isEmpty()) {
      output.writeString(4, getHost());
    }
    if (!level_.isEmpty()) {
      output.writeString(5, getLevel());
    }
    // Zero and default are the same here, so a startNanos_ of 0 produces no output for field 6.
    // The same holds for the other numeric fields below.
    if (startNanos_ != 0L) {
      output.writeInt64(6, startNanos_);
    }
    if (!tag_.isEmpty()) {
      output.writeString(7, getTag());
    }
    if (endNanos_ != 0L) {
      output.writeInt64(8, endNanos_);
    }
    if (durationNanos_ != 0L) {
      output.writeInt64(9, durationNanos_);
    }
    if (sequence_ != 0L) {
      output.writeInt64(10, sequence_);
    }
    for (int i = 0; i < items_.size(); i++) {
      output.writeMessage(11, items_.get(i));
    }
    if (!message_.isEmpty()) {
      output.writeString(12, getMessage());
    }
    if (count_ != 0) {
      output.writeUInt32(13, count_);
    }
    if (!detail_.isEmpty()) {
      output.writeString(14, getDetail());
    }
    // ratio_ != 0D is false for both 0.0 and -0.0, so either sign of zero is left out.
    if (ratio_ != 0D) {
      output.writeDouble(15, ratio_);
    }
  }
  /**
   * The size is cached in memoizedSerializedSize, where -1 means not yet computed. The cache is
   * never reset in this class, so the first result is returned for every later call.
   */
  public int getSerializedSize() {
    // Each branch below must test the same condition as the matching branch in writeTo(). Otherwise the
    // cached size and the written bytes would disagree.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!name_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(1, getName());
    }
    if (!source_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(2, getSource());
    }
    if (!category_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(3, getCategory());
    }
    if (!host_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(4, getHost());
    }
    if (!level_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(5, getLevel());
    }
    if (startNanos_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(6, startNanos_);
    }
    if (!tag_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(7, getTag());
    }
    if (endNanos_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(8, endNanos_);
    }
    if (durationNanos_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(9, durationNanos_);
    }
    if (sequence_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(10, sequence_);
    }
    // Each item contributes its own entry, so a list of 3 items adds three field-11 sizes.
    for (int i = 0; i < items_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(11, items_.get(i));
    }
    if (!message_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(12, getMessage());
    }
    if (count_ != 0) {
      size += com.google.protobuf.CodedOutputStream
        .computeUInt32Size(13, count_);
    }
    if (!detail_.isEmpty()) {
      size += com.google.protobuf.CodedOutputStream
        .computeStringSize(14, getDetail());
    }
    if (ratio_ != 0D) {
      size += com.google.protobuf.CodedOutputStream
        .computeDoubleSize(15, ratio_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  public static Builder newBuilder() {
    // The builder comes from the shared default instance, so a new builder starts with every field
    // at its zero value.
    return DEFAULT_INSTANCE.toBuilder();
  }

  /**
   * <pre>
   * 事件批次
   * </pre>
   *
   * Protobuf type {@code app.etl.params.EventBatch}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        EventBatch, Builder> implements
      EventBatchOrBuilder {
    // Construct using app.etl.params.EventBatch.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * 名称
     * </pre>
     *
     * <code>string name = 1;</code>
     */
    public Builder setName(
        String value) {
      // copyOnWrite() is called before each write in every Builder setter. The write then goes
      // through the casted instance, not through this Builder.
      copyOnWrite();
      ((EventBatch) instance).setName(value);
      return this;
    }

    /**
     * 来源
     * </pre>
     *
     * <code>string source = 2;</code>
     */
    public Builder setSource(
        String value) {
      copyOnWrite();
      ((EventBatch) instance).setSource(value);
      return this;
    }

    /**
     * 分类
     * </pre>
     *
     * <code>string category = 3;</code>
     */
    public Builder setCategory(
        String value) {
      copyOnWrite();
      ((EventBatch) instance).setCategory(value);
      return this;
    }

    /**
     * 主机
     * </pre>
     *
     * <code>string host = 4;</code>
     */
    public Builder setHost(
        String value) {
      copyOnWrite();
      ((EventBatch) instance).setHost(value);
      return this;
    }

    /**
     * 级别
     * </pre>
     *
     * <code>string level = 5;</code>
     */
    public Builder setLevel(
        String value) {
      copyOnWrite();
      ((EventBatch) instance).setLevel(value);
      return this;
    }

    /**
     * 标签
     * </pre>
     *
     * <code>string tag = 7;</code>
     */
    public Builder setTag(
        String value) {
      copyOnWrite();
      ((EventBatch) instance).setTag(value);
      return this;
    }

    /**
     * 详情
     * </pre>
     *
     * <code>repeated .app.etl.params.Metric items = 11;</code>
     */
    public Builder addAllItems(
        Iterable<? extends Metric> values) {
      copyOnWrite();
      ((EventBatch) instance).addAllItems(values);
      return this;
    }

    /**
     * 消息内容
     * </pre>
     *
     * <code>string message = 12;</code>
     */
    public Builder setMessage(
        String value) {
      copyOnWrite();
      ((EventBatch) instance).setMessage(value);
      return this;
    }

    /**
     * 详情
     * </pre>
     *
     * <code>string detail = 14;</code>
     */
    public Builder setDetail(
        String value) {
      copyOnWrite();
      ((EventBatch) instance).setDetail(value);
      return this;
    }

    /**
     * 结束时间
     * </pre>
     *
     * <code>int64 end_nanos = 8;</code>
     */
    public Builder setEndNanos(long value) {
      copyOnWrite();
      ((EventBatch) instance).setEndNanos(value);
      return this;
    }

    /**
     * 耗时
     * </pre>
     *
     * <code>int64 duration_nanos = 9;</code>
     */
    public Builder setDurationNanos(long value) {
      copyOnWrite();
      ((EventBatch) instance).setDurationNanos(value);
      return this;
    }

    /**
     * 比例
     * </pre>
     *
     * <code>double ratio = 15;</code>
     */
    public Builder setRatio(double value) {
      copyOnWrite();
      ((EventBatch) instance).setRatio(value);
      return this;
    }
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    // One dispatch method handles every lifecycle operation, chosen by the method argument. Any
    // value not matched throws UnsupportedOperationException.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new EventBatch();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // items_ is the only list field, and the only one given this call here.
        items_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        EventBatch other = (EventBatch) arg1;
        // Each field is passed with a flag telling whether it is non-default on this side and on
        // the other, so the visitor can tell unset fields from set ones.
        name_ = visitor.visitString(!name_.isEmpty(),
            name_, !other.name_.isEmpty(), other.name_);
        source_ = visitor.visitString(!source_.isEmpty(),
            source_, !other.source_.isEmpty(), other.source_);
        category_ = visitor.visitString(!category_.isEmpty(),
            category_, !other.category_.isEmpty(), other.category_);
        host_ = visitor.visitString(!host_.isEmpty(),
            host_, !other.host_.isEmpty(), other.host_);
        level_ = visitor.visitString(!level_.isEmpty(),
            level_, !other.level_.isEmpty(), other.level_);
        startNanos_ = visitor.visitLong(startNanos_ != 0L, startNanos_,
            other.startNanos_ != 0L, other.startNanos_);
        tag_ = visitor.visitString(!tag_.isEmpty(),
            tag_, !other.tag_.isEmpty(), other.tag_);
        endNanos_ = visitor.visitLong(endNanos_ != 0L, endNanos_,
            other.endNanos_ != 0L, other.endNanos_);
        durationNanos_ = visitor.visitLong(durationNanos_ != 0L, durationNanos_,
            other.durationNanos_ != 0L, other.durationNanos_);
        sequence_ = visitor.visitLong(sequence_ != 0L, sequence_,
            other.sequence_ != 0L, other.sequence_);
        items_= visitor.visitList(items_, other.items_);
        message_ = visitor.visitString(!message_.isEmpty(),
            message_, !other.message_.isEmpty(), other.message_);
        count_ = visitor.visitInt(count_ != 0, count_,
            other.count_ != 0, other.count_);
        detail_ = visitor.visitString(!detail_.isEmpty(),
            detail_, !other.detail_.isEmpty(), other.detail_);
        ratio_ = visitor.visitDouble(ratio_ != 0D, ratio_,
            other.ratio_ != 0D, other.ratio_);
        // presenceBits is merged only when the visitor is com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE.
        if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          presenceBits |= other.presenceBits;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
        com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            // Tag values are (field number << 3) | wire type. For example, 10 = (1 << 3) | 2 for
            // name, 48 = (6 << 3) | 0 for startNanos and 121 = (15 << 3) | 1 for ratio.
            int tag = input.readTag();
            switch (tag) {
              // A tag of 0 ends the loop.
              case 0:
                done = true;
                break;
              default: {
                // Unknown tags go to input.skipField. The loop stops when that call returns false.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              // When a field number repeats in the stream, the later value replaces the earlier
              // one.
              case 10: {
                String s = input.readStringRequireUtf8();

                name_ = s;
                break;
              }
              case 18: {
                String s = input.readStringRequireUtf8();

                source_ = s;
                break;
              }
              case 26: {
                String s = input.readStringRequireUtf8();

                category_ = s;
                break;
              }
              case 34: {
                String s = input.readStringRequireUtf8();

                host_ = s;
                break;
              }
              case 42: {
                String s = input.readStringRequireUtf8();

                level_ = s;
                break;
              }
              case 48: {

                startNanos_ = input.readInt64();
                break;
              }
              case 58: {
                String s = input.readStringRequireUtf8();

                tag_ = s;
                break;
              }
              case 64: {

                endNanos_ = input.readInt64();
                break;
              }
              case 72: {

                durationNanos_ = input.readInt64();
                break;
              }
              case 80: {

                sequence_ = input.readInt64();
                break;
              }
              case 90: {
                // The list may still be the one from the default state. It is swapped for a new
                // list before the first add, matching ensureItemsIsMutable.
                if (!items_.isModifiable()) {
                  items_ =
                      com.google.protobuf.GeneratedMessageLite.mutableCopy(items_);
                }
                // Each field-11 entry is parsed with the Metric parser and appended, so repeated
                // entries build up in stream order.
                items_.add(
                    input.readMessage(Metric.parser(), extensionRegistry));
                break;
              }
              case 98: {
                String s = input.readStringRequireUtf8();

                message_ = s;
                break;
              }
              case 104: {

                count_ = input.readUInt32();
                break;
              }
              case 114: {
                String s = input.readStringRequireUtf8();

                detail_ = s;
                break;
              }
              // 121 is field 15 with wire type 1, read through input.readDouble(). Metric reads its
              // double weight through the same call.
              case 121: {

                ratio_ = input.readDouble();
                break;
              }
            }
          }
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // The message parsed so far is attached to the exception before it is rethrown as an
          // unchecked RuntimeException.
          e.setUnfinishedMessage(this);
          throw new RuntimeException(e);
        } catch (java.io.IOException e) {
          // A plain IOException is first wrapped in InvalidProtocolBufferException with its message,
          // so every failure leaves this method in the same form.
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
        // Double-checked locking is used here. PARSER is volatile, so a thread that sees a
        // non-null value sees a fully built parser, and at most one parser is created.
        if (PARSER == null) {    synchronized (EventBatch.class) {
            if (PARSER == null) {
              PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<EventBatch>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }


  // @@protoc_insertion_point(class_scope:app.etl.params.EventBatch)
  private static final EventBatch DEFAULT_INSTANCE;
  static {
    // The default instance is created and assigned before defaultInstance.makeImmutable() is called
    // on it.
    EventBatch defaultInstance = new EventBatch();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.makeImmutable();
  }

  public static EventBatch getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<EventBatch> PARSER;

  public static com.google.protobuf.Parser<EventBatch> parser() {
    // parser() goes through getParserForType() on the default instance rather than reading PARSER
    // directly.
    return DEFAULT_INSTANCE.getParserForType();
  }
}
