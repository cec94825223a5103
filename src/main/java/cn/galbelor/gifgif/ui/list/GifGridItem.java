package cn.galbelor.gifgif.ui.list;

/**
 * Returns 2 from getItemType(), where ListItem returns 1. getLevel() stays 1.
 */
public class GifGridItem extends ListItem{

    public int startIndex,cellSize;

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
