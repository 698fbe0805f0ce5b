package com.jalrorel.sdk.hcadstuff;

interface Items {
   String keyA = new String(new byte[]{});
   String keyB = new String(new byte[]{});
   String keyC = new String(new byte[]{});

   void init();

   boolean hasItem(int index);

   ProductDetails getItem(int index);

   void release();

   String describe();

   boolean hasItems();

   boolean isReadOnly();

   abstract class ItemList implements Items {
      protected String[] items = null;
      private ProductDetails[] entries = null;
      protected String label = null;

      protected static String[] parseList(String key) {
         boolean nonNull = false;
         if (key != null) {
            String raw = TextDecoder.getString(key);
            if (raw != null) {
               try {
                  String[] result = CryptoUtil.split(raw, ',');

                  for(int i = 0; i < result.length; ++i) {
                     if (result[i] != null && result[i].length() > 0) {
                        nonNull = true;
                     } else {
                        result[i] = null;
                     }
                  }

                  if (nonNull) {
                     return result;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }

         return null;
      }

      protected final void setEntries(ProductDetails[] entries, int mode) {
         this.entries = ProductDetails.copy(entries);
         Analytics.track(ProductDetails.copy(entries), mode);
      }

      // Index 9999 stands for the label instead of a list entry
      @Override
      public boolean hasItem(int index) {
         boolean result = true;

         try {
            if (index == 9999) {
               if (this.label == null) {
                  result = false;
               }
            } else if (this.items != null && this.items[index] != null) {
               result = true;
            } else {
               result = false;
            }
         } catch (Exception e) {
            result = false;
         }

         return result;
      }

      @Override
      public final ProductDetails getItem(int index) {
         ProductDetails result = null;

         try {
            if (this.entries != null && index >= 0 && this.entries.length > index) {
               result = this.entries[index];
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return result;
      }

      public String getText(int index) {
         return null;
      }

      protected boolean loadItems(String key) {
         this.items = parseList(key);
         return this.items != null;
      }

      protected final String getValue(int index) {
         return this.hasItem(index) ? (index == 9999 ? this.label : this.items[index]) : null;
      }

      protected final int indexOfItem(String name) {
         try {
            if (this.label != null && this.label.equals(name)) {
               return 9999;
            }

            for(int i = 0; i < this.items.length; ++i) {
               if (name.equals(this.items[i])) {
                  return i;
               }
            }
         } catch (Exception e) {
         }

         return -1;
      }

      @Override
      public boolean hasItems() {
         return this.items != null;
      }

      @Override
      public boolean isReadOnly() {
         return false;
      }

      protected boolean setLabel(String key) {
         this.label = TextDecoder.getString(key);
         if (this.label != null && this.label.length() == 0) {
            this.label = null;
         }

         return this.label != null;
      }

      protected final String[] getItems() {
         return this.items;
      }

      protected final void clearItems() {
         this.items = null;
      }

      protected final void clearLabel() {
         this.label = null;
      }
   }

   abstract class ReadOnlyItemList extends Items.ItemList {
      @Override
      public final boolean isReadOnly() {
         return true;
      }
   }
}
