package com.jalrorel.sdk.hcadstuff;

import java.io.IOException;

/** A mutable int that reads and writes itself to the SDK's record streams. */
public final class IntValue {
   private int value;

   public IntValue(int value) {
      this.value = value;
   }

   public final int get() {
      return value;
   }

   public final void set(int value) {
      this.value = value;
   }

   public final int getId() {
      return value;
   }

   public final void setKey(IntValue key) {
      value = key == null ? 0 : key.value;
   }

   public final void assign(IntValue other) {
      if (other != null) value = other.value;
   }

   public final void readFrom(DataStream in) throws IOException {
      value = in.readInt();
   }

   public final void writeTo(DataWriter out) throws IOException {
      out.writeInt(value);
   }

   public static IntValue wrap(int value) {
      return new IntValue(value);
   }

   public static IntValue of(int value) {
      return new IntValue(value);
   }

   public static IntValue copyOf(IntValue other) {
      return new IntValue(other == null ? 0 : other.value);
   }

   public static IntValue[] createArray(int count, int initial) {
      IntValue[] array = new IntValue[count];
      for (int i = 0; i < count; i++) array[i] = new IntValue(initial);
      return array;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof IntValue && ((IntValue) o).value == value;
   }

   @Override
   public int hashCode() {
      return value;
   }
}
