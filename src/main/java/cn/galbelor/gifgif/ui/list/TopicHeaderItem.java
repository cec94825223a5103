/*
 * Repeats ListItem's type 1 and level 1, so neither value tells it apart.
 */
package cn.galbelor.gifgif.ui.list;

public class TopicHeaderItem extends ListItem {

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
