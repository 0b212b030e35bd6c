import com.tormetra.jcf.services.cache.CacheFactory;
import com.tormetra.jcf.services.cache.ICacheManager;
import com.tormetra.jcf.utilities.context.ApplicationContext;
import com.tormetra.jcf.utilities.dao.EnvironmentCheckDAO;
import com.tormetra.jcf.utilities.vo.EnvironmentCheckVO;

/**
 * Example: loads the configuration (config.properties beside this file), reads the ENVR_CHK row
 * through EnvironmentCheckDAO, keeps it in the cache and prints it.
 */
public class EnvironmentCheckExample {

	public static void main(String[] args) throws Exception {
		ApplicationContext config = ApplicationContext.instance();
		EnvironmentCheckVO key = new EnvironmentCheckVO();
		key.setDataBaseQualifier(config.mandatoryGet("example.qualifier"));

		ICacheManager cache = CacheFactory.getCacheManager();
		cache.put("ENVR_CHK", new EnvironmentCheckDAO(null).retrieveByPK(key));

		EnvironmentCheckVO row = (EnvironmentCheckVO) cache.get("ENVR_CHK");
		System.out.println("Database: " + row.getDatabaseName() + ", environment: " + row.getEnvironmentName());
		cache.shutdown();
	}
}
