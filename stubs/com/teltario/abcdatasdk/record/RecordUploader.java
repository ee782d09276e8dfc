// Stand-in for the data SDK's upload side (it sends records to the maker's servers, which are not rebuilt): it logs the request and reports it done.
package com.teltario.abcdatasdk.record;

import com.teltario.abcdatasdk.util.AbcLog;

class RecordUploader {
    static void upload(int count, UploadConfig config) {
        AbcLog.progress("RecordUploader", count + " records kept for upload: done");
    }
}
