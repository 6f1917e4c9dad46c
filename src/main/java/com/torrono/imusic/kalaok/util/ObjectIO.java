/*
 * Saves one object to a file with Java serialization and reads it back, creating the parent
 * directories first when saving. Both methods report failure through their return values: false
 * from saveObject, null from readObject.
 */
package com.torrono.imusic.kalaok.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectIO {

    /**
     * Returns false for a null object, a null or empty name, a parent directory that cannot be
     * created, or a write failure; the object and everything it references must be Serializable.
     */
    public static boolean saveObject(Object object, String absFileName) {
        boolean result = false;
        if (object != null && absFileName != null && absFileName.length() > 0) {
            File mFile = new File(absFileName);
            String strPath = mFile.getParent();
            if (strPath != null) {
                if (!openOrCreatDir(strPath)) {
                    return result;
                }
            }

            try {
                FileOutputStream os = new FileOutputStream(absFileName);
                ObjectOutputStream oos = new ObjectOutputStream(os);
                oos.writeObject(object);
                oos.close();
                os.close();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Returns true when the path already exists, even as a plain file, and otherwise the result of
     * mkdirs.
     */
    public static boolean openOrCreatDir(String strPath) {
        File file = new File(strPath);
        if (file.isDirectory()) {
        }
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Returns null when the file is absent or cannot be deserialized; callers must cast the result
     * themselves.
     */
    public static Object readObject(String absFileName) {
        Object result = null;
        File file = new File(absFileName);
        if (!file.exists()) {
            return result;
        }

        try {
            FileInputStream is = new FileInputStream(absFileName);
            ObjectInputStream ois = new ObjectInputStream(is);
            result = ois.readObject();
            ois.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
