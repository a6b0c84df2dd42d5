/*
 * Static file helpers over java.io.File for reading and writing text or bytes, creating, renaming
 * and deleting files and folders, and listing a folder's entries. The methods share no state. Most
 * report failure by returning false or null, while readFileText and writeFileText wrap an
 * IOException in a RuntimeException instead. recreateDirectory builds on getParentDir and
 * deleteRecursively, and listFilesByTime builds on listFiles.
 */
package com.zaltatro.game.sdk.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.zaltatro.framework.utils.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文件操作类类。
 */
public class FileUtil{
	/**
	 * 从指定文件中读取文本内容。
	 *
	 * @param filename
	 *            指定的文件名称。
	 * @return 文本内容，如果不是文件，则返回null。
	 *
	 * @see #readFileBytes(String)
	 */
	public static StringBuilder readFileText(String filename){
		File file = new File(filename);
		StringBuilder builder = null;
		if(file != null && file.isFile()){
			builder = new StringBuilder("");

			BufferedReader br = null;
			try{
				br = new BufferedReader(new FileReader(file));
				String line = null;

				// Lines are joined with \r\n, but the test looks at the content so far, so leading
				// empty lines add no separator; for example, the lines "" and "x" give "x".
				while((line = br.readLine()) != null){
					if(!builder.toString().equals("")){
						builder.append("\r\n");
					}
					builder.append(line);
				}

				br.close();
				br = null;
			}catch(IOException ex){
				throw new RuntimeException("IOException occurred. ", ex);
			}finally{
				if(br != null){
					try{
						br.close();
					}catch(IOException ex){
						throw new RuntimeException("IOException occurred. ", ex);
					}
				}
			}
		}
		return builder;
	}

	/**
	 * 将byte字节数据写入到指定文件中（文件须已存在）。
	 *
	 * @param filename
	 *            指定的文件名称。
	 * @param bytesData
	 *            byte字节数据。
	 */
	public static void writeFileBytes(String filename, byte[] bytesData){
		try{
			File file = new File(filename);

			// Only an existing file is written, and it is truncated first. A missing file stays
			// missing, and any exception is only printed.
			if(file.exists()){
				FileOutputStream fos = new FileOutputStream(file, false);
				fos.write(bytesData);
				fos.flush();
				fos.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static boolean isSdCardMounted(){
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 创建文件
	 * 
	 * @param path
	 * @param action （1 如果文件已经存在则删除，然后创建</br>其他 文件不存在就创建）
	 * @return
	 */
    public static boolean createFile(String path, int action) {
        // The result is false only for an empty path or an exception; a false return from
        // createNewFile or delete is not checked. A bare name such as a.txt that does not exist
        // yet has no parent, so getParentFile returns null, the exists check throws, and the
        // method returns false.
        boolean result = true;

        if (TextUtils.isEmpty(path))
            return false;

        try {
            File file = new File(path);
            //文件存在
            if (file.exists()) {
                // Action 1 recreates an existing file empty; any other value leaves it as it is.
                if (action == 1) {
                    file.delete();
                    file.createNewFile();
                }
            } else {
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
	
	/**
	 * 文件重命名
	 * @param oldPath
	 * @param newPath
	 * @return
	 */
	public static boolean renameFile(String oldPath, String newPath){

		// False for an empty argument or a missing source; otherwise the result is File.renameTo's
		// own answer.
		boolean result;
		if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
			return false;
		}

		try {
			File file = new File(oldPath);
			//文件存在
			if (file.exists()) {
				result = file.renameTo(new File(newPath));
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	/**
	 * 将文本数据写入到指定文件中,filePath是绝对地址
	 *
	 * @param filename
	 *            指定的文件名称。
	 * @param textData
	 *            文本数据。
	 * @param append
	 *            是否是追加模式
	 */
	public static boolean writeFileText(String filename, String textData, boolean append){
		FileWriter fw = null;

		try{
			// Returns true or throws: an IOException on open or write becomes a RuntimeException.
			// The append flag picks between extending and overwriting the file.
			fw = new FileWriter(filename, append);
			fw.write(textData);
			fw.close();
		}catch(IOException ex){
			throw new RuntimeException("IOException occurred. ", ex);
		}finally{
			if(fw != null){
				try{
					fw.close();
				}catch(IOException ex){
					throw new RuntimeException("IOException occurred. ", ex);
				}
			}
		}
		
		return true;
	}
	

    /**
     * 创建传入路径的父文件夹
     *
     * @param dirName
     * @param isDir true 父文件夹已存在时先删除再重新创建，false 已存在时不做处理
     * @return
     */
    public static boolean recreateDirectory(String dirName, boolean isDir) {
        // Works on the folder that contains dirName, not on dirName itself, so /sd/a/b.txt acts on
        // /sd/a. With isDir true, an existing folder is deleted with all its contents and made
        // again; with false it is left alone and true is returned.
        String parentDirName;
        parentDirName = getParentDir(dirName);
        if (StringUtil.isEmpty(parentDirName)) {
            return false;
        }
        File tempFile = new File(parentDirName);
        boolean success;
        if (tempFile.exists()) {
            if (isDir) {
                deleteRecursively(parentDirName);
                success = tempFile.mkdirs();
            } else {
                success = true;
            }
        } else {
            success = tempFile.mkdirs();
        }
        return success;
    }

    /**
     * Cuts at the last File.separator: /sd/a/b gives /sd/a. Both /x and a name with no separator
     * give an empty string, which recreateDirectory treats as failure. Null or empty input is
     * returned unchanged.
     */
    public static String getParentDir(String pathName) {
        if (!StringUtil.isEmpty(pathName)) {
            int endIndex = pathName.lastIndexOf(File.separator);
            if (endIndex == -1) {
                pathName = "";
            } else {
                pathName = pathName.substring(0, endIndex);
            }
        }
        return pathName;
    }
	/**
	 * @param filePath 绝对路径
	 * @param isOverWrite
	 * @return
	 */
    public static boolean createFileWithOverwrite(String filePath, boolean isOverWrite) {
        // Same as createFile with a boolean switch: isOverWrite recreates an existing file empty,
        // and a missing file gets its parent folders made first.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        boolean result;
        try {
            File file = new File(filePath);
            //文件存在
            if (file.exists()) {
                if (isOverWrite) {
                    file.delete();
                    file.createNewFile();
                }
            } else {
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

	/**
	 * 判断指定的文件是否是一个已经存在的文件。
	 *
	 * @param filename
	 *            指定的文件名称。
	 * @return 是则返回true，否则返回false。
	 */
	public static boolean isFile(String filename){
		boolean isFile = false;
		
		// Blank names give false. The path must exist and be a regular file, so a folder also
		// gives false.
		if (!StringUtil.isBlank(filename)) {
			File file = new File(filename);
			if(file.exists() && file.isFile()){
				isFile = true;
			}
		}
		
		return isFile;
	}
	
	/**
	 * 删除指定的文件或文件夹。
	 *
	 * @param path
	 *            指定的路径。
	 */
	public static boolean deleteRecursively(String path) {
		// A blank or missing path counts as success. Children are deleted depth first and their
		// results are ignored; the return value is only whether the file or folder itself was
		// removed, which fails if any child remained.
		boolean success = true;
		
		if (!StringUtil.isBlank(path)) {
			File path_file = new File(path);
			if (path_file.exists()) {
				if (path_file.isFile()) {
					success = path_file.delete();
				}else if (path_file.isDirectory()) {
					File files[] = path_file.listFiles();
					for(File f : files){
						if (f.isFile()) {
							f.delete();
						}else if (f.isDirectory()) {
							deleteRecursively(f.getAbsolutePath());
						}
					}
					success = path_file.delete();
				}else{
					success = false;
				}
			}
		}
		
		return success;
	}
	
	/**
	 * 判断文件是否存在
	 * @param path
	 * @return
	 */
    public static boolean fileExists(String path) {
        // An empty path returns false; any exception from File is printed and also gives false.
        boolean result = false;
        if (TextUtils.isEmpty(path))
            return result;
        try {
            File file = new File(path);
            result = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
	
	/**
	 * 读取字节数据
	 * @param path
	 * @return
	 */
    public static byte[] readFileBytes(String path) {
        // A missing file gives null. Otherwise the array is sized from the file length cast to int
        // and filled with a single read call.
        byte[] bytes = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                bytes = new byte[(int) file.length()];
                FileInputStream fis = new FileInputStream(file);
                fis.read(bytes);
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
    
    /**
     * 遍历目录下面的文件
     * @param dir
     * @return
     */
    public static File[] listFiles(String dir){
        // Returns null when the path is missing or is not a folder, so that case stays distinct
        // from an empty folder, which gives an empty array.
        File tempDir=new File(dir);
        if(!tempDir.exists() || !tempDir.isDirectory())
            return null;
        return tempDir.listFiles();
    }
    
    /**
     * 遍历目录下面的文件，以最后更改时间进行排序
     * @param dir
     * @return
     */
    public static List<File> listFilesByTime(String dir){
        // The comparator puts the newest lastModified first, and equal times compare as 0. A null
        // from listFiles is passed on, while an empty folder gives an empty list.
        File[] arr=listFiles(dir);
        if(arr==null)
            return null;
        List<File> list=new ArrayList<File>();
        for (File f:arr) {
            list.add(f);
        }
        if(list != null && list.size() > 0){
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File file, File newFile) {//降序排列
                    if (file.lastModified()<newFile.lastModified()) {
                        return 1;
                    } else if (file.lastModified()==newFile.lastModified()) {
                        return 0;
                    } else {
                        return -1;
                    }

                }

            });
        }

        return list;
    }
}
