package app.etl.params;

/**
 * 事件批次
 */
public final class EventBatch extends
    c.d.a.k<EventBatch, EventBatch.Builder> implements
    EventBatchOrBuilder {
  /**
   * Every string field starts as "" rather than null, so the isEmpty checks in a(), c() and VISIT
   * can run without a null check.
   */
  private EventBatch() {
    name_ = "";
    source_ = "";
    category_ = "";
    host_ = "";
    level_ = "";
    tag_ = "";
    // items_ starts from the value c.d.a.k.j() returns. Writes go through ensureItemsIsMutable,
    // which replaces the list whenever items_.b() is false.
    items_ = c.d.a.k.j();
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
  private c.d.a.l.a_2<Metric> items_;
  private void ensureItemsIsMutable() {
    // The list is replaced rather than changed in place when items_.b() is false. This is the same
    // check the stream parser makes before its add.
    if (!items_.b()) {
      items_ = c.d.a.k.a(items_);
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
    // that items_.b() reports as not writable.
    ensureItemsIsMutable();
    c.d.a.a_2.a(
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
  public void a(c.d.a.g_2 output)
                      throws java.io.IOException {
    if (!name_.isEmpty()) {
      output.a(1, getName());
    }
    if (!source_.isEmpty()) {
      output.a(2, getSource());
    }
    if (!category_.isEmpty()) {
      output.a(3, getCategory());
    }
    if (!host_.isEmpty()) {
      output.a(4, getHost());
    }
    if (!level_.isEmpty()) {
      output.a(5, getLevel());
    }
    // Zero and default are the same here, so a startNanos_ of 0 produces no output for field 6.
    // The same holds for the other numeric fields below.
    if (startNanos_ != 0L) {
      output.b(6, startNanos_);
    }
    if (!tag_.isEmpty()) {
      output.a(7, getTag());
    }
    if (endNanos_ != 0L) {
      output.b(8, endNanos_);
    }
    if (durationNanos_ != 0L) {
      output.b(9, durationNanos_);
    }
    if (sequence_ != 0L) {
      output.b(10, sequence_);
    }
    for (int i = 0; i < items_.size(); i++) {
      output.a(11, items_.get(i));
    }
    if (!message_.isEmpty()) {
      output.a(12, getMessage());
    }
    if (count_ != 0) {
      output.c(13, count_);
    }
    if (!detail_.isEmpty()) {
      output.a(14, getDetail());
    }
    // ratio_ != 0D is false for both 0.0 and -0.0, so either sign of zero is left out.
    if (ratio_ != 0D) {
      output.a(15, ratio_);
    }
  }
  /**
   * The size is cached in c_4, where -1 means not yet computed. The cache is never reset in this
   * class, so the first result is returned for every later call.
   */
  public int c() {
    // Each branch below must test the same condition as the matching branch in a(). Otherwise the
    // cached size and the written bytes would disagree.
    int size = c_4;
    if (size != -1) return size;

    size = 0;
    if (!name_.isEmpty()) {
      size += c.d.a.g_2
        .b(1, getName());
    }
    if (!source_.isEmpty()) {
      size += c.d.a.g_2
        .b(2, getSource());
    }
    if (!category_.isEmpty()) {
      size += c.d.a.g_2
        .b(3, getCategory());
    }
    if (!host_.isEmpty()) {
      size += c.d.a.g_2
        .b(4, getHost());
    }
    if (!level_.isEmpty()) {
      size += c.d.a.g_2
        .b(5, getLevel());
    }
    if (startNanos_ != 0L) {
      size += c.d.a.g_2
        .c(6, startNanos_);
    }
    if (!tag_.isEmpty()) {
      size += c.d.a.g_2
        .b(7, getTag());
    }
    if (endNanos_ != 0L) {
      size += c.d.a.g_2
        .c(8, endNanos_);
    }
    if (durationNanos_ != 0L) {
      size += c.d.a.g_2
        .c(9, durationNanos_);
    }
    if (sequence_ != 0L) {
      size += c.d.a.g_2
        .c(10, sequence_);
    }
    // Each item contributes its own entry, so a list of 3 items adds three field-11 sizes.
    for (int i = 0; i < items_.size(); i++) {
      size += c.d.a.g_2
        .b(11, items_.get(i));
    }
    if (!message_.isEmpty()) {
      size += c.d.a.g_2
        .b(12, getMessage());
    }
    if (count_ != 0) {
      size += c.d.a.g_2
        .e(13, count_);
    }
    if (!detail_.isEmpty()) {
      size += c.d.a.g_2
        .b(14, getDetail());
    }
    if (ratio_ != 0D) {
      size += c.d.a.g_2
        .b(15, ratio_);
    }
    c_4 = size;
    return size;
  }

  public static Builder newBuilder() {
    // The builder comes from the shared default instance, so a new builder starts with every field
    // at its zero value.
    return DEFAULT_INSTANCE.d();
  }

  /**
   * <pre>
   * 事件批次
   * </pre>
   *
   * Protobuf type {@code app.etl.params.EventBatch}
   */
  public static final class Builder extends
      c.d.a.k.b_2<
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
      // d() is called before each write in every Builder setter. The write then goes through the
      // casted b, not through this Builder.
      d();
      ((EventBatch) b).setName(value);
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
      d();
      ((EventBatch) b).setSource(value);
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
      d();
      ((EventBatch) b).setCategory(value);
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
      d();
      ((EventBatch) b).setHost(value);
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
      d();
      ((EventBatch) b).setLevel(value);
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
      d();
      ((EventBatch) b).setTag(value);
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
      d();
      ((EventBatch) b).addAllItems(values);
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
      d();
      ((EventBatch) b).setMessage(value);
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
      d();
      ((EventBatch) b).setDetail(value);
      return this;
    }

    /**
     * 结束时间
     * </pre>
     *
     * <code>int64 end_nanos = 8;</code>
     */
    public Builder setEndNanos(long value) {
      d();
      ((EventBatch) b).setEndNanos(value);
      return this;
    }

    /**
     * 耗时
     * </pre>
     *
     * <code>int64 duration_nanos = 9;</code>
     */
    public Builder setDurationNanos(long value) {
      d();
      ((EventBatch) b).setDurationNanos(value);
      return this;
    }

    /**
     * 比例
     * </pre>
     *
     * <code>double ratio = 15;</code>
     */
    public Builder setRatio(double value) {
      d();
      ((EventBatch) b).setRatio(value);
      return this;
    }
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object a(
      c.d.a.k.j method,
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
        items_.a();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        k_2 visitor = (k_2) arg0;
        EventBatch other = (EventBatch) arg1;
        // Each field is passed with a flag telling whether it is non-default on this side and on
        // the other, so the visitor can tell unset fields from set ones.
        name_ = visitor.a(!name_.isEmpty(),
            name_, !other.name_.isEmpty(), other.name_);
        source_ = visitor.a(!source_.isEmpty(),
            source_, !other.source_.isEmpty(), other.source_);
        category_ = visitor.a(!category_.isEmpty(),
            category_, !other.category_.isEmpty(), other.category_);
        host_ = visitor.a(!host_.isEmpty(),
            host_, !other.host_.isEmpty(), other.host_);
        level_ = visitor.a(!level_.isEmpty(),
            level_, !other.level_.isEmpty(), other.level_);
        startNanos_ = visitor.a(startNanos_ != 0L, startNanos_,
            other.startNanos_ != 0L, other.startNanos_);
        tag_ = visitor.a(!tag_.isEmpty(),
            tag_, !other.tag_.isEmpty(), other.tag_);
        endNanos_ = visitor.a(endNanos_ != 0L, endNanos_,
            other.endNanos_ != 0L, other.endNanos_);
        durationNanos_ = visitor.a(durationNanos_ != 0L, durationNanos_,
            other.durationNanos_ != 0L, other.durationNanos_);
        sequence_ = visitor.a(sequence_ != 0L, sequence_,
            other.sequence_ != 0L, other.sequence_);
        items_= visitor.a(items_, other.items_);
        message_ = visitor.a(!message_.isEmpty(),
            message_, !other.message_.isEmpty(), other.message_);
        count_ = visitor.a(count_ != 0, count_,
            other.count_ != 0, other.count_);
        detail_ = visitor.a(!detail_.isEmpty(),
            detail_, !other.detail_.isEmpty(), other.detail_);
        ratio_ = visitor.a(ratio_ != 0D, ratio_,
            other.ratio_ != 0D, other.ratio_);
        // presenceBits is merged only when the visitor is c.d.a.k.i.a.
        if (visitor == c.d.a.k.i.a) {
          presenceBits |= other.presenceBits;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        c.d.a.f_2 input = (c.d.a.f_2) arg0;
        c.d.a.i extensionRegistry = (c.d.a.i) arg1;
        try {
          boolean done = false;
          while (!done) {
            // Tag values are (field number << 3) | wire type. For example, 10 = (1 << 3) | 2 for
            // name, 48 = (6 << 3) | 0 for startNanos and 121 = (15 << 3) | 1 for ratio.
            int tag = input.l();
            switch (tag) {
              // A tag of 0 ends the loop.
              case 0:
                done = true;
                break;
              default: {
                // Unknown tags go to input.f. The loop stops when that call returns false.
                if (!input.f(tag)) {
                  done = true;
                }
                break;
              }
              // When a field number repeats in the stream, the later value replaces the earlier
              // one.
              case 10: {
                String s = input.k();

                name_ = s;
                break;
              }
              case 18: {
                String s = input.k();

                source_ = s;
                break;
              }
              case 26: {
                String s = input.k();

                category_ = s;
                break;
              }
              case 34: {
                String s = input.k();

                host_ = s;
                break;
              }
              case 42: {
                String s = input.k();

                level_ = s;
                break;
              }
              case 48: {

                startNanos_ = input.n();
                break;
              }
              case 58: {
                String s = input.k();

                tag_ = s;
                break;
              }
              case 64: {

                endNanos_ = input.n();
                break;
              }
              case 72: {

                durationNanos_ = input.n();
                break;
              }
              case 80: {

                sequence_ = input.n();
                break;
              }
              case 90: {
                // The list may still be the one from the default state. It is swapped for a new
                // list before the first add, matching ensureItemsIsMutable.
                if (!items_.b()) {
                  items_ =
                      c.d.a.k.a(items_);
                }
                // Each field-11 entry is parsed with the Metric parser and appended, so repeated
                // entries build up in stream order.
                items_.add(
                    input.a(Metric.parserOf(), extensionRegistry));
                break;
              }
              case 98: {
                String s = input.k();

                message_ = s;
                break;
              }
              case 104: {

                count_ = input.m();
                break;
              }
              case 114: {
                String s = input.k();

                detail_ = s;
                break;
              }
              // 121 is field 15 with wire type 1, read through input.b(). Metric reads its double
              // weight through the same call.
              case 121: {

                ratio_ = input.b();
                break;
              }
            }
          }
        } catch (c.d.a.m e) {
          // The message parsed so far is attached to the exception before it is rethrown as an
          // unchecked RuntimeException.
          e.a(this);
          throw new RuntimeException(e);
        } catch (java.io.IOException e) {
          // A plain IOException is first wrapped in c.d.a.m with its message, so every failure
          // leaves this method in the same form.
          c.d.a.m exception = new c.d.a.m(
              e.getMessage());
          exception.a(this);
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
              PARSER = new c.d.a.k.c_2<EventBatch>(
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
    // The default instance is created and assigned before defaultInstance.h() is called on it.
    EventBatch defaultInstance = new EventBatch();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.h();
  }

  public static EventBatch getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile c.d.a.t<EventBatch> PARSER;

  public static c.d.a.t<EventBatch> parserOf() {
    // parserOf goes through e() on the default instance rather than reading PARSER directly.
    return DEFAULT_INSTANCE.e();
  }
}
