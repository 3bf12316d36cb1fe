/*
 * Immutable Event value in which payload and priority are required and code and productData may be
 * null. The constructor rejects a null payload or priority by throwing NullPointerException with
 * the field name, so later methods can call those two fields without null checks. equals accepts
 * any Event implementation and compares the four fields through its getters, and hashCode mixes
 * the same four fields, so values that compare equal also hash alike.
 */
package app.event2;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.ProductData;

final class EventData<T> extends Event<T> {
  private final Integer code;
  private final T payload;
  private final Priority priority;
  private final ProductData productData;

  EventData(Integer code, T payload,
            Priority priority, ProductData productData) {
    this.code = code;
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    else{
      this.payload = payload;
      if (priority == null) {
        throw new NullPointerException("Null priority");
      }
      else{
        this.priority = priority;
        this.productData = productData;
      }
    }
  }
  @Override public Integer getCode() {
    return this.code;
  }
  @Override public T getPayload() {
    return this.payload;
  }
  @Override public Priority getPriority() {
    return this.priority;
  }
  @Override public ProductData getProductData() {
    return this.productData;
  }

  @Override public boolean equals(Object o){
    if (o == this) {
      return true;
    }else if (o instanceof Event) {
      Event<?> that = (Event<?>) o;
      // code and productData are compared null-safely, so two events that both lack a code or
      // product data still match, while payload and priority are dereferenced directly because the
      // constructor guarantees they are set.
      return ((this.code == null) ? (that.getCode() == null) : this.code.equals(that.getCode()))
          && (this.payload.equals(that.getPayload()))
          && (this.priority.equals(that.getPriority()))
          && ((this.productData == null)
          ? (that.getProductData() == null)
          : this.productData.equals(that.getProductData()));
    }else{
      return false;
    }
  }
  @Override public int hashCode(){
    // Each field is folded in by multiplying by 1000003 and XOR-ing its hash, with a null field
    // counting as 0, so field order changes the result.
    int h = 1;
    h *= 1000003;
    h ^= (this.code == null) ? 0 : this.code.hashCode();
    h *= 1000003;
    h ^= this.payload.hashCode();
    h *= 1000003;
    h ^= this.priority.hashCode();
    h *= 1000003;
    h ^= (this.productData == null) ? 0 : this.productData.hashCode();
    return h;
  }
  @Override public String toString(){
    return "Event{"
        + "code=" + this.code + ", "
        + "payload=" + this.payload + ", "
        + "priority=" + this.priority + ", "
        + "productData=" + this.productData
        + "}";
  }
}
