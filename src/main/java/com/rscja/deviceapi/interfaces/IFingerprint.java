/*
 * Declares the calls an app makes on the classic fingerprint module, from power-up to template
 * storage and module settings. Most steps return a boolean. A feature buffer is chosen with the
 * BufferEnum type, while a place in the template library is given as an int page number, either
 * alone or as a start page with a count.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.Fingerprint.BufferEnum;

/**
 * The classic fingerprint module: images, feature buffers, the template library in flash pages, and the module's
 * own settings.
 */
public interface IFingerprint {
    boolean init();

    boolean init(int multiCount);

    boolean free();

    boolean isPowerOn();

    boolean getImage();

    boolean genChar(BufferEnum buffer);

    boolean regModel();

    boolean storChar(BufferEnum buffer, int pageId);

    boolean loadChar(BufferEnum buffer, int pageId);

    String upChar(BufferEnum buffer);

    boolean downChar(BufferEnum buffer, String hexData);

    /**
     * search and autoMatch both limit the pages they look at by a start page and a page count, and
     * both return an int array instead of a boolean.
     */
    int[] search(BufferEnum buffer, int startPage, int pageNum);

    int match();

    boolean deletChar(int pageId, int num);

    boolean empty();

    int upImage(int mode, String fileName);

    int upImageISO(int mode, String fileName);

    int autoEnroll(int count, int userId);

    int[] autoMatch(int count, int startPage, int pageNum);

    int validTempleteNum();

    boolean setPWD(String pwd);

    boolean validPWD(String pwd);

    boolean setReg(int regId, int value);

    String readSysPara();

    String[] readSysParaMore();

    String readChipSN();

    String getRandomData();

    boolean setDeviceName(String name);

    boolean setManuFacture(String name);

    String getVersion();
}
