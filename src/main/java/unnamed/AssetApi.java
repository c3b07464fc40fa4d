package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides asset manager APIs.
 */
public final class AssetApi {

    /**
     * Get the specified asset.
     *
     * @param filepath the asset file path.
     * @param callback a callback to receive the result.
     */
    public static void getAsset(String filepath, ResponseCallback callback) {
        // An invalid path is reported as ILLEGAL_ARGUMENT, and no request is sent.
        try {
            Validator.validateString(filepath);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        String apiPath = "/v1/assets/" + UrlEncoder.encode(filepath);

        new SakashoHttpRequest()
            .withPath(apiPath)
            .send(new CookedResponseDelegate(callback));
    }

    /**
     * Get the asset difference between server and client.
     *
     * @param filepath         the asset file path.
     * @param localManifestVal the asset manifest json string on the client.
     *                     Its format must be:
     *                     <pre>
     *                     {
     *                         "files":[
     *                             {
     *                                 "file":"path/example.jpg",
     *                                 "hash_value":"dcd164b753cc8b4338615a74ab155b8006961f2f"
     *                             },
     *                             :
     *                         ]
     *                     }
     *                     </pre>
     * @param callback         a callback to receive the result.
     */
    public static void getAssetUpdates(String filepath,
                                       final String localManifestVal,
                                       final ResponseCallback callback) {
        // Fetches the remote manifest from the same path, then replies with the diff instead of
        // the raw bytes. If either manifest cannot be parsed, ILLEGAL_ARGUMENT is reported. Errors
        // and the call id are passed through unchanged.
        getAsset(filepath, new ResponseCallback() {
            @Override
            public void onSuccess(byte[] result) {
                try {
                    final String remoteManifestVal = ByteUtil.bytesToString(result);

                    // Compare local and remote manifest and make the json text.
                    final String diffVal = diffManifests(localManifestVal, remoteManifestVal);

                    // Returns the diff json text.
                    callback.onSuccess(ByteUtil.stringToBytes(diffVal));
                } catch (IllegalArgumentException e) {
                    ErrorSender.sendError(callback, ErrorCode.ILLEGAL_ARGUMENT, null);
                }
            }

            @Override
            public void onError(int httpStatusCode, String apiErrorCode, byte[] responseBody) {
                callback.onError(httpStatusCode, apiErrorCode, responseBody);
            }

            @Override
            public int getCallId() {
                return callback.getCallId();
            }
        });
    }

    /**
     * Generates diff asset json text between local and remote manifest json text.
     *
     * @param localVal  the asset json text on the local.
     * @param remoteVal the asset json text on the remote.
     * @return json text for the difference.
     * @throws IllegalArgumentException when invalid json text is specified.
     */
    static String diffManifests(String localVal, String remoteVal)
        throws IllegalArgumentException {
        // Result: "files" lists remote entries that are new or whose hash differs; "removed_files"
        // lists {"file": name} for entries found only locally. A hash missing on either side
        // counts as changed. Example: local {a:h1, b:h2} and remote {a:h1, c:h3} give files [c]
        // and removed_files [{"file":"b"}]. With an empty local manifest, every remote entry is in
        // "files".
        Map<String, JSONObject> localFiles;
        // parse the local manifest string
        try {
            localFiles = parseManifest(localVal);
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }

        Map<String, JSONObject> remoteFiles;
        // parse the remote manifest string
        try {
            remoteFiles = parseManifest(remoteVal);
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }

        // Entries come out in HashMap iteration order, not manifest order.
        JSONArray filesJson = new JSONArray();
        final Set<String> keyset = remoteFiles.keySet();
        for (final String filename : keyset) {
            final JSONObject remoteFile = remoteFiles.get(filename);
            final JSONObject localFile = localFiles.get(filename);
            if (localFile == null) {
                filesJson.put(remoteFile);
            } else {
                // Removing each matched name leaves only the local-only files, which become
                // removed_files below.
                localFiles.remove(filename);

                // compare hash values
                final String localHashValue =
                    JsonUtil.optStringOr(localFile, "hash_value", null);
                final String remoteHashValue =
                    JsonUtil.optStringOr(remoteFile, "hash_value", null);

                if (localHashValue == null
                    || remoteHashValue == null
                    || !localHashValue.equals(remoteHashValue)) {
                    filesJson.put(remoteFile);
                }
            }
        }

        JSONArray removedFilesJson = new JSONArray();
        for (String filename : localFiles.keySet()) {
            final JSONObject fileAttribute = new JSONObject();
            try {
                fileAttribute.put("file", filename);
                removedFilesJson.put(fileAttribute);
            } catch (JSONException e) {
                throw new IllegalArgumentException();
            }
        }

        JSONObject result = new JSONObject();

        try {
            result.put("files", filesJson);
            result.put("removed_files", removedFilesJson);
        } catch (JSONException e) {
            throw new IllegalArgumentException();
        }

        return result.toString();
    }

    private static Map<String, JSONObject> parseManifest(String manifestValue)
        throws JSONException {
        final JSONObject json = new JSONObject(manifestValue);
        final JSONArray filesJson = json.getJSONArray("files");
        if (filesJson == null) {
            throw new JSONException("");
        }

        // A duplicate "file" name keeps the last entry. An entry without "file" throws
        // JSONException.
        Map<String, JSONObject> files = new HashMap<String, JSONObject>();
        for (int i = 0; i < filesJson.length(); ++i) {
            JSONObject fileJson = filesJson.getJSONObject(i);
            final String filename = fileJson.getString("file");
            files.put(filename, fileJson);
        }
        return files;
    }

}
