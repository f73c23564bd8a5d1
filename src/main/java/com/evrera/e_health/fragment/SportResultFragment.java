/*
 * Base fragment type that leaves setData, taking a SportData record and a SportTarget, for each
 * subclass to implement.
 */
package com.evrera.e_health.fragment;

import com.evrera.e_health.base.BaseFragment;
import com.evrera.e_health.entity.SportData;
import com.evrera.e_health.entity.SportTarget;

public abstract class SportResultFragment extends BaseFragment {

    public abstract void setData(SportData sportData,SportTarget sportTarget);
}
