package cn.galbelor.gifgif.ui.list;

import cn.galbelor.gifgif.json.GifPackageJson;
import cn.galbelor.gifgif.json.TopicJson;

import com.chad.library.adapter.base.c.a_2;
import com.chad.library.adapter.base.c.c_2;

/**
 * Both overrides return 1 here. GroupItem returns 0 from both, and GifGridItem returns 2 from a().
 */
public class ListItem extends a_2<c_2> implements c_2 {

    public GifPackageJson gifPackage;

    public TopicJson topic;

    public boolean checked;

    public boolean enabled = true;

    @Override
    public int b() {
        return 1;
    }

    @Override
    public int a() {
        return 1;
    }

}
