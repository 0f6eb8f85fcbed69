package com.belvetia.open.sdk.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects, one file each under the app's files dir, named by key.
 */
public class PersistenceManager {

  private static PersistenceManager instance = null;

  private final File dir;

  private PersistenceManager(Context context) {
    dir = context.getApplicationContext().getFilesDir();
  }

  public synchronized static PersistenceManager getInstance(Context context) {
    if (instance == null) {
      instance = new PersistenceManager(context);
    }
    return instance;
  }

  // null when nothing was stored under the key or it can't be read back
  public Object getObject(String key) {
    File file = new File(dir, key);
    if (!file.exists()) {
      return null;
    }
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      return in.readObject();
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public void putObject(String key, Object object) {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
      out.writeObject(object);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
