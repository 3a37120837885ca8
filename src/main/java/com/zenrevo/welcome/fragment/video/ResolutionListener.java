package com.zenrevo.welcome.fragment.video;

import com.zenrevo.welcome.cctv.bean.IResolution;

import java.util.List;

/**
 * A player that offers resolutions: the popup lists getResolutions() and reports the position
 * picked to selectResolution; getResolutionLabel() names the one playing.
 */
public interface ResolutionListener {
    List<IResolution> getResolutions();

    void selectResolution(int index);

    String getResolutionLabel();
}
