/*
 * Adapts commons-fileupload parsing to servlet requests: each method wraps the HttpServletRequest
 * in a ServletRequestContext and hands it to the matching FileUpload method.
 */
package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;

public class ServletFileUploader extends FileUpload {

    /**
     * The method check runs before the content-type check, so a multipart body sent with PUT or
     * any other non-POST method returns false.
     */
    public static final boolean isMultipartContent(HttpServletRequest req) {
        String method = req.getMethod();
        boolean isPost = "POST".equalsIgnoreCase(method);
        if (!isPost) {
            return false;
        }
        return FileUploadBase.isMultipartContent(new ServletRequestContext(req));
    }

    public ServletFileUploader() {
    }

    public ServletFileUploader(FileItemFactory fileItemFactory) {
        super(fileItemFactory);
    }

    public org.apache.commons.fileupload.FileItemIterator getItemIterator(HttpServletRequest request)
            throws FileUploadException, IOException {
        return super.getItemIterator(new ServletRequestContext(request));
    }


    /**
     * Returns the uploaded items grouped under their form field names, as the base FileUpload
     * implementation builds them.
     */
    public Map<String, List<FileItem>> parseParameterMap(HttpServletRequest request)
            throws FileUploadException {
        return parseParameterMap(new ServletRequestContext(request));
    }

    @Override
    public List<FileItem> parseRequest(final HttpServletRequest request)
            throws FileUploadException {
        return parseRequest(new ServletRequestContext(request));
    }

}
