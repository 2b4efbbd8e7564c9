package app.etl.params;

/**
 * 评测指标
 */
public final class Metric extends
    c.d.a.k<Metric, Metric.Builder> implements
    MetricOrBuilder {
  /**
   * All string fields start as "", so the isEmpty checks in a(), c() and VISIT never see null.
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
    // Null is rejected here and by every string setter. Clearing a field takes "".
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
   * weight_ is a double and is read from tag 33 = (4 << 3) | 1.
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
   * scale_ is a float and is read from tag 45 = (5 << 3) | 5, a different wire type from the
   * double fields.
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
   * minNanos_ and maxNanos_ are set independently. Nothing here requires min <= max.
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
  /**
   * sampleCount_ and sampleSum_ are set independently. Nothing here ties the sum to the count.
   */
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

  /**
   * Fields are written in ascending field-number order, and any field holding its zero value is
   * skipped. For example, a Metric with only key set writes field 1 and nothing else.
   */
  public void a(c.d.a.g_2 output)
                      throws java.io.IOException {
    if (!key_.isEmpty()) {
      output.a(1, getKey());
    }
    if (!label_.isEmpty()) {
      output.a(2, getLabel());
    }
    if (!unit_.isEmpty()) {
      output.a(3, getUnit());
    }
    if (weight_ != 0D) {
      output.a(4, weight_);
    }
    // scale_ != 0F is false for 0.0f and -0.0f, so neither is written.
    if (scale_ != 0F) {
      output.a(5, scale_);
    }
    if (minNanos_ != 0L) {
      output.b(6, minNanos_);
    }
    if (maxNanos_ != 0L) {
      output.b(7, maxNanos_);
    }
    if (!note_.isEmpty()) {
      output.a(8, getNote());
    }
    if (!kind_.isEmpty()) {
      output.a(9, getKind());
    }
    if (sampleCount_ != 0L) {
      output.b(10, sampleCount_);
    }
    if (sampleSum_ != 0L) {
      output.b(11, sampleSum_);
    }
    if (!displayUnit_.isEmpty()) {
      output.a(12, getDisplayUnit());
    }
  }
  /**
   * The size is cached in c_4, where -1 means not yet computed. Each branch must match its
   * counterpart in a(), or the cached size will not match the bytes written.
   */
  public int c() {
    int size = c_4;
    if (size != -1) return size;

    size = 0;
    if (!key_.isEmpty()) {
      size += c.d.a.g_2
        .b(1, getKey());
    }
    if (!label_.isEmpty()) {
      size += c.d.a.g_2
        .b(2, getLabel());
    }
    if (!unit_.isEmpty()) {
      size += c.d.a.g_2
        .b(3, getUnit());
    }
    if (weight_ != 0D) {
      size += c.d.a.g_2
        .b(4, weight_);
    }
    if (scale_ != 0F) {
      size += c.d.a.g_2
        .b(5, scale_);
    }
    if (minNanos_ != 0L) {
      size += c.d.a.g_2
        .c(6, minNanos_);
    }
    if (maxNanos_ != 0L) {
      size += c.d.a.g_2
        .c(7, maxNanos_);
    }
    if (!note_.isEmpty()) {
      size += c.d.a.g_2
        .b(8, getNote());
    }
    if (!kind_.isEmpty()) {
      size += c.d.a.g_2
        .b(9, getKind());
    }
    if (sampleCount_ != 0L) {
      size += c.d.a.g_2
        .c(10, sampleCount_);
    }
    if (sampleSum_ != 0L) {
      size += c.d.a.g_2
        .c(11, sampleSum_);
    }
    if (!displayUnit_.isEmpty()) {
      size += c.d.a.g_2
        .b(12, getDisplayUnit());
    }
    c_4 = size;
    return size;
  }

  public static Builder newBuilder() {
    // A new builder starts from the shared default instance, with every field at its zero value.
    return DEFAULT_INSTANCE.d();
  }

  /**
   * <pre>
   * 评测指标
   * </pre>
   *
   * Protobuf type {@code app.etl.params.Metric}
   */
  public static final class Builder extends
      c.d.a.k.b_2<
        Metric, Builder> implements
      MetricOrBuilder {
    // Construct using app.etl.params.Metric.newBuilder()
    private Builder() {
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
      // d() is called before each write in every Builder setter. The write then goes through the
      // casted b.
      d();
      ((Metric) b).setKey(value);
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
      d();
      ((Metric) b).setLabel(value);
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
      d();
      ((Metric) b).setUnit(value);
      return this;
    }

    /**
     * 权重
     * </pre>
     *
     * <code>double weight = 4;</code>
     */
    public Builder setWeight(double value) {
      d();
      ((Metric) b).setWeight(value);
      return this;
    }

    /**
     * 比例
     * </pre>
     *
     * <code>float scale = 5;</code>
     */
    public Builder setScale(float value) {
      d();
      ((Metric) b).setScale(value);
      return this;
    }

    /**
     * 最小值
     * </pre>
     *
     * <code>int64 min_nanos = 6;</code>
     */
    public Builder setMinNanos(long value) {
      d();
      ((Metric) b).setMinNanos(value);
      return this;
    }

    /**
     * 最大值
     * </pre>
     *
     * <code>int64 max_nanos = 7;</code>
     */
    public Builder setMaxNanos(long value) {
      d();
      ((Metric) b).setMaxNanos(value);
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
      d();
      ((Metric) b).setNote(value);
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
      d();
      ((Metric) b).setKind(value);
      return this;
    }

    /**
     * 样本总数
     * </pre>
     *
     * <code>int64 sample_count = 10;</code>
     */
    public Builder setSampleCount(long value) {
      d();
      ((Metric) b).setSampleCount(value);
      return this;
    }

    /**
     * 累计值
     * </pre>
     *
     * <code>int64 sample_sum = 11;</code>
     */
    public Builder setSampleSum(long value) {
      d();
      ((Metric) b).setSampleSum(value);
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
      d();
      ((Metric) b).setDisplayUnit(value);
      return this;
    }
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object a(
      c.d.a.k.j method,
      Object arg0, Object arg1) {
    // One dispatch method handles every lifecycle operation, chosen by the method argument.
    // Unmatched values throw UnsupportedOperationException.
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Metric();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Metric has no list field, so nothing is called here.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        k_2 visitor = (k_2) arg0;
        Metric other = (Metric) arg1;
        // Each field is passed with non-default flags for both sides, so unset fields can be told
        // apart from set ones.
        key_ = visitor.a(!key_.isEmpty(),
            key_, !other.key_.isEmpty(), other.key_);
        label_ = visitor.a(!label_.isEmpty(),
            label_, !other.label_.isEmpty(), other.label_);
        unit_ = visitor.a(!unit_.isEmpty(),
            unit_, !other.unit_.isEmpty(), other.unit_);
        weight_ = visitor.a(weight_ != 0D, weight_,
            other.weight_ != 0D, other.weight_);
        scale_ = visitor.a(scale_ != 0F, scale_,
            other.scale_ != 0F, other.scale_);
        minNanos_ = visitor.a(minNanos_ != 0L, minNanos_,
            other.minNanos_ != 0L, other.minNanos_);
        maxNanos_ = visitor.a(maxNanos_ != 0L, maxNanos_,
            other.maxNanos_ != 0L, other.maxNanos_);
        note_ = visitor.a(!note_.isEmpty(),
            note_, !other.note_.isEmpty(), other.note_);
        kind_ = visitor.a(!kind_.isEmpty(),
            kind_, !other.kind_.isEmpty(), other.kind_);
        sampleCount_ = visitor.a(sampleCount_ != 0L, sampleCount_,
            other.sampleCount_ != 0L, other.sampleCount_);
        sampleSum_ = visitor.a(sampleSum_ != 0L, sampleSum_,
            other.sampleSum_ != 0L, other.sampleSum_);
        displayUnit_ = visitor.a(!displayUnit_.isEmpty(),
            displayUnit_, !other.displayUnit_.isEmpty(), other.displayUnit_);
        // Metric has no presenceBits, so this branch is empty.
        if (visitor == c.d.a.k.i.a) {
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        c.d.a.f_2 input = (c.d.a.f_2) arg0;
        c.d.a.i extensionRegistry = (c.d.a.i) arg1;
        try {
          boolean done = false;
          while (!done) {
            // Tag values are (field number << 3) | wire type. For example, 18 = (2 << 3) | 2 for
            // label and 80 = (10 << 3) | 0 for sampleCount.
            int tag = input.l();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // Unknown tags go to input.f. A false return ends parsing.
                if (!input.f(tag)) {
                  done = true;
                }
                break;
              }
              case 10: {
                String s = input.k();

                key_ = s;
                break;
              }
              case 18: {
                String s = input.k();

                label_ = s;
                break;
              }
              case 26: {
                String s = input.k();

                unit_ = s;
                break;
              }
              case 33: {

                weight_ = input.b();
                break;
              }
              case 45: {

                scale_ = input.c();
                break;
              }
              case 48: {

                minNanos_ = input.n();
                break;
              }
              case 56: {

                maxNanos_ = input.n();
                break;
              }
              case 66: {
                String s = input.k();

                note_ = s;
                break;
              }
              case 74: {
                String s = input.k();

                kind_ = s;
                break;
              }
              case 80: {

                sampleCount_ = input.n();
                break;
              }
              case 88: {

                sampleSum_ = input.n();
                break;
              }
              case 98: {
                String s = input.k();

                displayUnit_ = s;
                break;
              }
            }
          }
        } catch (c.d.a.m e) {
          // The partly parsed message is attached before the exception is rethrown as an unchecked
          // RuntimeException.
          e.a(this);
          throw new RuntimeException(e);
        } catch (java.io.IOException e) {
          // An IOException is wrapped in c.d.a.m so every failure leaves this method in the same
          // form.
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
        // Double-checked locking on a volatile field creates at most one parser.
        if (PARSER == null) {    synchronized (Metric.class) {
            if (PARSER == null) {
              PARSER = new c.d.a.k.c_2<Metric>(
                  DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }


  // @@protoc_insertion_point(class_scope:app.etl.params.Metric)
  private static final Metric DEFAULT_INSTANCE;
  static {
    // The default instance is assigned before h() is called on it.
    Metric defaultInstance = new Metric();
    DEFAULT_INSTANCE = defaultInstance;
    defaultInstance.h();
  }

  private static volatile c.d.a.t<Metric> PARSER;

  public static c.d.a.t<Metric> parserOf() {
    return DEFAULT_INSTANCE.e();
  }
}
