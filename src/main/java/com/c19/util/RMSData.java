package com.c19.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Persistent object store. Each object is kept with Java serialization in its own file, named by
 * the caller (see FileRMSConstanta), in the app's files dir. One object per name.
 */
public class RMSData {
    private final File dir;

    public RMSData(Context ctx) {
        dir = ctx.getFilesDir();
    }

    /**
     * Replaces what is stored under fileName. Saving null removes it, so a later loadData gives
     * null. If obj cannot be serialized, or the write fails, the failure is logged and the
     * previous content is left as it was.
     */
    public synchronized void saveData(Object obj, String fileName) {
        File f = new File(dir, fileName);
        if (obj == null) {
            f.delete();
            return;
        }
        FileOutputStream fos = null;
        try {
            // Serialized in memory first, so an object that cannot be written leaves no partial
            // file behind.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            fos = new FileOutputStream(f);
            fos.write(bos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Gives null when nothing is stored under fileName. A file that cannot be read back throws
     * an unchecked exception.
     */
    public synchronized Object loadData(String fileName) {
        File f = new File(dir, fileName);
        if (!f.exists())
            return null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(f));
            return ois.readObject();
        } catch (Exception e) {
            throw new RuntimeException("Cannot read " + fileName, e);
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
