package com.rscja.deviceapi.entity;

/** The A4 readers' name for {@link GpioStateData}. */
public class GpioStateCache extends GpioStateData {
}
