package com.rscja.deviceapi.entity;

/** An animal tag (FDX) read by the low-frequency reader. */
public class AnimalEntity {
}
