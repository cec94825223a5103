/*
 * Marks a top-level group row, with type 0 and level 0. Its four add methods all wrap the
 * inherited addSubItem: two append a child and two insert one at a given index.
 */
package cn.galbelor.gifgif.ui.list;

/**
 * Returns 0 from both getItemType() and getLevel(), where ListItem returns 1.
 */
public class GroupItem extends ListItem{

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public void addGifItem(ListItem item) { addSubItem(item); }

    public void addChild(ListItem item) { addSubItem(item); }

    public void setEmptySlot(int index, ListItem item) { addSubItem(index, item); }

    public void insertChild(int index, ListItem item) { addSubItem(index, item); }
}
