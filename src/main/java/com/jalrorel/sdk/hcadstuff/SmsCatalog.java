package com.jalrorel.sdk.hcadstuff;

import java.util.Vector;

/**
 * SMS payment catalog.
 */
final class SmsCatalog extends Items.ItemList implements Runnable {

    /** The Constant LOCK. */
    private static final byte[] lock = {91, 117, 45, 105, 100, 45, 112, 93};

    /**
     * One row per entry of the SMSPRDCTS list, in list order. A null row means that entry had no
     * usable slot, and the whole array is null when no entry has one.
     */
    private String[][] products = null;
    private int productCount= 0;

    private Object[] slots = null;


    /**
     * Instantiates a new SMS catalog.
     */
    public SmsCatalog() {
        productCount= 0;
    }

    /**
     * Initialize.
     *
     * @see com.jalrorel.sdk.hcadstuff.Items.ItemList#init()
     */
    @Override
    public final void init() {
        // The lock is static, so initialization is serialized across all instances, not only
        // within this one.
        synchronized (lock) {
            if (!Network.isActive())
                return;

            // Any exception ends initialization silently. Whatever had been assigned to products
            // by then is kept.
            try {
                // С ключом шифра
                final String key= CryptoUtil.getKey();

                // С суффиксом секретных ИД
                String suffix= TextDecoder.getProperty("suffix");
                
                // Слоты каталога
                Vector vct= new Vector();
                
                // Перебираем слоты каталога до пустого
                for (int i= 1; true; i++) {
                    // Получаем слот
                    String text= TextDecoder.getProperty("SMSP" + i);
                    
                    // Если пустой, выходим
                    if (text == null)
                        break;

                    // Декодируем, добавляя в список
                    String[] slot= CryptoUtil.decodeSlot(text, key);
                    // An undecodable slot still takes a position, so slot SMSPn stays at index
                    // n-1.
                    if (slot != null) {
                        // Если есть суффикс, добавляем
                        if ((suffix != null) && (slot[2] != null)) {
                            // Only the third field of a slot gets the suffix, and only when both
                            // the suffix and that field are non-null.
                            slot[2]+= suffix;
                        }
                        
                        vct.addElement(slot);
                    }
                    else {
                        // Пустышка, как плейсхолдер
                        vct.addElement("NULL");
                    }

                }

                // Если есть данные в списке
                if (vct.size() > 0) {
                    final String[][] items= new String[vct.size()][];
                    for (int i= 0; i < items.length; i++) {
                        Object o= vct.elementAt(i);
                        // The "NULL" marker is turned back into null, so items[i] holds slot
                        // SMSP(i+1) or null.
                        items[i]= "NULL".equals(o) ? null : (String[])o;
                    }

                    synchronized (lock) {
                        // Товаров может и не быть
                        boolean hasLive= false;
                            
                        // Получаем строку продуктов
                        String list= TextDecoder.getProperty("SMSPRDCTS");
                        
                        if (list != null) {
                            // Разбиваем на ИДшники
                            String[] ids= CryptoUtil.split(list, ',');
    
                            // Резервируем массив, привязываем данные
                            this.products= new String[ids.length][];
                            for (int i= 0; i < products.length; i++) {
                                // Ids are 1-based slot numbers. For example, the list "3,1" gives
                                // products[0] = items[2] and products[1] = items[0]. Ids that are
                                // zero, negative, unparsable, past the last slot or point at an
                                // undecodable slot leave their row null.
                                int id= CryptoUtil.parseInt(ids[i], 0);
                                if ((id <= 0) || (id > items.length) || (items[id - 1] == null))
                                    continue;
                                products[i]= items[id - 1];
                                hasLive = true;
                            }
                            
                            // With no bound row, products stays null, so hasItems() reports false.
                            if (!hasLive)
                                products = null;
                        }


                    }
                }
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Checks for item.
     *
     * @param id the id
     * @return true, if successful
     * @see com.jalrorel.sdk.hcadstuff.Items.ItemList#hasItem(int)
     */
    @Override
    public final boolean hasItem(int id) {
        boolean ret= true;
        try {
            // Id 9999 is answered from label instead of the products table.
            if (id == 9999)
                return this.label != null;
            if ((products == null) || (products[id] == null))
                ret= false;
        }
        catch (Exception e) {
            // A negative or too-large id throws an index exception and is reported as absent.
            ret= false;
        }
        return ret;
    }

    /**
     * Releases the payment target; nothing to do here.
     *
     * @see com.jalrorel.sdk.hcadstuff.Items.ItemList#release()
     */
    @Override
    public final void release() {
    }

    /**
     * Describes this sms payment target.
     *
     * @return description
     * @see com.jalrorel.sdk.hcadstuff.Items.ItemList#describe()
     */
    @Override
    public final String describe() {
        return TextDecoder.getText(TextDecoder.SMS_NAME);
    }

    /**
     * Gets the text.
     *
     * @param id the id
     * @return the text
     */
    @Override
    public final String getText(int id) {
        try {
            // Field 3 of the decoded slot. A missing table, an out-of-range id or an empty row
            // gives null.
            return products[id][3];
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Checks for items.
     *
     * @return true, if successful
     * @see com.jalrorel.sdk.hcadstuff.Items.ItemList#hasItems()
     */
    @Override
    public final boolean hasItems() {
        return products != null;
    }

    /**
     * Nothing to run for this payment target.
     */
    @Override
    public final void run() {

    }
}
