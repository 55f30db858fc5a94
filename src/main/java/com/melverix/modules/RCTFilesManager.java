/*
 * Gives JavaScript two promise-based calls: one converts a Word file on disk to an HTML string,
 * choosing the Apache POI reader by the file's header bytes, and one lists files from the
 * MediaStore whose extension is in a given list. getAllFiles only unwraps the JavaScript array and
 * passes it to getFilesByType, which queries the external files collection through the stored
 * application context. Neither call keeps state between calls, and results go back through the
 * Promise.
 */
package com.melverix.modules;

import android.database.Cursor;
import android.provider.MediaStore;

import com.blankj.utilcode.util.FileUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.poifs.filesystem.FileMagic;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLConverter;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class RCTFilesManager extends ReactContextBaseJavaModule {

    private ReactApplicationContext _context = null;
    RCTFilesManager(ReactApplicationContext context) {
        super(context);
        _context = context;
    }

    @Override
    public String getName() {
        return "RCTFilesManager";
    }

    @ReactMethod
    public void transformWordToHtml(String wordFileUrl, Promise promise) {
        String path = wordFileUrl.startsWith("file://") ? wordFileUrl.substring("file://".length()) : wordFileUrl;
        // prepareToCheckMagic returns a stream that supports mark and reset, so FileMagic.valueOf
        // can peek at the header while the document readers still see the file from its first
        // byte.
        try (InputStream in = FileMagic.prepareToCheckMagic(new FileInputStream(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The header tells the format: .docx is an OOXML zip, .doc an OLE2 file.
            FileMagic magic = FileMagic.valueOf(in);
            if (magic == FileMagic.OOXML) {
                // A .docx is rendered straight to XHTML into the byte buffer with default options.
                XHTMLConverter.getInstance().convert(new XWPFDocument(in), out, XHTMLOptions.create());
            } else if (magic == FileMagic.OLE2) {
                // A .doc goes through HWPF into an empty DOM document, which the identity
                // Transformer then writes out as HTML.
                WordToHtmlConverter converter = new WordToHtmlConverter(
                        DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
                converter.processDocument(new HWPFDocument(in));
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.METHOD, "html");
                transformer.transform(new DOMSource(converter.getDocument()), new StreamResult(out));
            } else {
                // Any other header, for example a PDF or plain text file, lands here and rejects
                // the promise with this message.
                throw new IOException("Not a Word file: " + wordFileUrl);
            }
            // The buffer is decoded as UTF-8 and the whole HTML is resolved as one string, so a
            // large document is held fully in memory.
            promise.resolve(out.toString("UTF-8"));
        } catch (Exception e) {
            // Every failure, whether I/O, parsing or transformer setup, rejects with the
            // exception; try-with-resources has already closed the input by the time this runs.
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getAllFiles(ReadableArray fileSuffixArr, Promise promise) {
        // Entries are matched with List.contains against the extension of a lowercased path, so
        // only lowercase strings can match: "docx" can, "DOCX" never does.
        ArrayList<Object> arr = fileSuffixArr.toArrayList();
        ReadableArray res = getFilesByType(arr);
        // getFilesByType catches query failures itself, so this resolves with an empty or partial
        // array rather than rejecting.
        promise.resolve(res);
    }

    /**
     * Reads every row of the external files collection with no selection, so filtering happens
     * here row by row: a row is kept when its extension is listed and the file exists on disk.
     */
    public ReadableArray getFilesByType(ArrayList<Object> types){
        WritableArray arr = Arguments.createArray();
        try (Cursor cursor = _context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED},
                null, null, null)) {

            // Column indexes are looked up once, before the loop, from the projection above.
            int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            int dateIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            while (cursor.moveToNext()) {
                // The path is lowercased before it is split, checked and returned, so path, name
                // and fullName all come back lowercase; a row with a null DATA value throws here
                // and ends the loop through the catch below.
                String path = cursor.getString(dataIndex).toLowerCase();
                File file = new File(path);
                //获取文件扩展名
                String ext = FileUtils.getFileExtension(file);
                if (types.contains(ext)) {
                    // The MediaStore can list files that no longer exist, so each match is checked
                    // on disk before it is reported.
                    if (FileUtils.isFileExists(path)) {
                        long size = cursor.getLong(sizeIndex);
                        long date = cursor.getLong(dateIndex);
                        String name = FileUtils.getFileNameNoExtension(file);
                        String fullName = FileUtils.getFileName(file);
                        WritableMap item = Arguments.createMap();
                        item.putString("path", path);
                        item.putString("name", name);
                        item.putString("extension", ext);
                        item.putString("fullName", fullName);
                        // Size and date go in as doubles because the bridge map has no long type;
                        // DATE_MODIFIED counts seconds since the epoch, so JavaScript multiplies
                        // it by 1000 to build a Date.
                        item.putDouble("size", size);
                        item.putDouble("modifiedDate", date);
                        arr.pushMap(item);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, and arr keeps whatever rows were added before the failure.
            e.printStackTrace();
        }
        return arr;
    }
}
