/*
 * Runs the SDK's gateway calls in order from the command line. It fetches a token and reuses that
 * token for a JSON invoke, for an upload of the file named by the first argument, and for a
 * download of the file id that the upload returns. Last, it asks for an H5 page URL. Each step
 * prints its result code, and the download step also prints whether the returned bytes equal the
 * bytes sent.
 */
import com.eldaza.sap.sdk.ServiceBean;
import com.eldaza.sap.sdk.inf.ApiHeader;
import com.eldaza.sap.sdk.inf.ApiRspData;
import com.eldaza.sap.sdk.inf.DownloadFileIn;
import com.eldaza.sap.sdk.inf.DownloadFileOut;
import com.eldaza.sap.sdk.inf.GetTokenIn;
import com.eldaza.sap.sdk.inf.GetTokenOut;
import com.eldaza.sap.sdk.inf.MakeH5GetOut;
import com.eldaza.sap.sdk.inf.UploadFileIn;
import com.eldaza.sap.sdk.inf.UploadFileOut;
import com.eldaza.sap.sdk.service.OpenApiService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * README 示例：SDK_PATH 指向 example/sdk.properties，调用网关（替身）
 * 用法: Example <要上传的文件>
 */
public class Example {

	public static void main(String[] args) throws Exception {
		OpenApiService service = ServiceBean.getService();

		GetTokenIn tokenIn = new GetTokenIn();
		// Each call gets its own trace number: a letter for the step (T, A, U, D or H) followed by
		// the current time in milliseconds.
		tokenIn.setTraceno("T" + System.currentTimeMillis());
		GetTokenOut token = service.getToken(tokenIn);
		System.out.println("token:    " + token.getToken() + " (timeout " + token.getTimeout() + "s)");

		ApiHeader header = new ApiHeader();
		header.setMsgtype("demo.echo");
		header.setTraceno("A" + System.currentTimeMillis());
		header.setToken(token.getToken());
		Map<String, Object> body = new HashMap<>();
		body.put("message", "hello");
		body.put("amount", 100);
		ApiRspData rsp = service.invoke(header, body);
		System.out.println("invoke:   " + rsp.getResultcode() + " " + rsp.getOrgmsgtype() + " body=" + rsp.getBody());

		// A first argument is required; with none, args[0] throws ArrayIndexOutOfBoundsException
		// after the token and invoke steps have already run.
		Path path = Paths.get(args[0]);
		// The whole file is read into memory and kept, so that the downloaded body can be compared
		// with it byte for byte.
		byte[] data = Files.readAllBytes(path);
		UploadFileIn upload = new UploadFileIn();
		upload.setFilename(path.getFileName().toString());
		upload.setTraceno("U" + System.currentTimeMillis());
		upload.setToken(token.getToken());
		upload.setFile(data);
		UploadFileOut uploaded = service.uploadFile(upload);
		System.out.println("upload:   " + uploaded.getResultcode() + " fileid=" + uploaded.getFileid());

		DownloadFileIn download = new DownloadFileIn();
		// The download depends on the upload step, because it can only name the id that the upload
		// reply carried.
		download.setFileid(uploaded.getFileid());
		download.setTraceno("D" + System.currentTimeMillis());
		download.setToken(token.getToken());
		DownloadFileOut file = service.downloadFile(download);
		System.out.println("download: " + file.getResultcode() + " " + file.getBody().length + " bytes, same as sent: "
				+ Arrays.equals(data, file.getBody()));

		MakeH5GetOut h5 = service.makeGetH5Url("demo", "H" + System.currentTimeMillis(),
				Collections.singletonMap("user", "demo-user"));
		System.out.println("h5:       " + h5.getResultcode() + " " + h5.getH5url() + "?" + h5.getParams());
	}
}
