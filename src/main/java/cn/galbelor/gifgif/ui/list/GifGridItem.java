package cn.galbelor.gifgif.ui.list;

/**
 * Returns 2 from a(), where ListItem returns 1. b() stays 1.
 */
public class GifGridItem extends ListItem{

    public int startIndex,endIndex;

    @Override
    public int a() {
        return 2;
    }

    @Override
    public int b() {
        return 1;
    }
}
