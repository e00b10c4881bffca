package com.rscja.deviceapi.entity;

/** The A8 readers' name for {@link GpioStateData}. */
public class FrameRecord extends GpioStateData {
}
