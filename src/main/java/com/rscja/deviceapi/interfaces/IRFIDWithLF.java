package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.AnimalEntity;

/**
 * The 125 kHz (LF) reader: ID (EM4100), EM4305, EM4450, Hitag S, Hitag 1, HID, FDX-B animal and needle tags.
 */
public interface IRFIDWithLF extends IRFIDBase {
    String EM125k_ReadHitag1();
    /**
     * Sets up an FDX-B tag from identifyData and animalData, and returns an int status.
     */
    int configFDXTag(char[] identifyData, char[] animalData);
    String getHardwareVersion();
    String getUIDWith4450Card();
    int getUIDWithHID();
    String getUIDWithHitagS();
    boolean initWithNeedleTag();
    /**
     * Waits at most timeout for an FDX-B animal tag.
     */
    AnimalEntity readAnimalTags(int timeout);
    /**
     * The EM4305 card's password is passed as an int, not as a string.
     */
    String readDataWith4305Card(int password);
    String readDataWithHitagS(int password);
    String readDataWithIDCard(int timeout);
    String readWithNeedleTag();
    boolean writeDataWith4305Card(int password, String samData);
    boolean writeDataWithHitagS(int password, String data);
}
