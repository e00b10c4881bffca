package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.b;

import java.util.List;

/** Receives the radar location's heading and the tags found around it, strongest where they were seen. */
public interface IUHFRadarLocationCallback {
    /**
     * Called with the list of tags found; getAngleValue reports the heading.
     */
    void getLocationValue(List<b> tagList);

    void getAngleValue(int angle);
}
