package cn.galbelor.gifgif.ui.list;

/**
 * Returns 0 from both a() and b(), where ListItem returns 1.
 */
public class GroupItem extends ListItem{

    @Override
    public int a() {
        return 0;
    }

    @Override
    public int b() {
        return 0;
    }
}
