package example;

import com.jalrarix.wopensdk.model.ReturnData;
import com.jalrarix.wopensdk.tools.WPosOpenRequest;
import com.jalrarix.wopensdk.util.WPosConstant;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * 示例：获取访问令牌，调用开放平台API，再上传文件到资源服务。
 * 参数：gatewayContextUrl resourceContextUrl appId secret token serviceKey file [key=value ...]
 */
public class Example {

    public static void main(String[] args) throws Exception {
        new WPosConstant(args[0], args[1]);
        WPosOpenRequest request = new WPosOpenRequest(args[2], args[3], args[4]);
        System.out.println("access token: " + request.getAccessToken().getAccessToken());

        Map<String, Object> paramMap = new HashMap<String, Object>();
        for (int i = 7; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            paramMap.put(pair[0], pair[1]);
        }
        print("api", request.requestOpenApi(args[5], paramMap));
        print("upload", request.postResourceServ(Files.readAllBytes(Paths.get(args[6]))));
    }

    private static void print(String job, ReturnData returnData) {
        System.out.println(job + ": status " + returnData.getStatus() + ", info " + returnData.getInfo()
                + ", data " + returnData.getData());
    }
}
