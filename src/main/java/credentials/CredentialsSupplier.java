package credentials;

import java.util.List;

import games.my.mrgs.MRGSMap;

/** Supplies the signed-in social networks' credentials, one map each. */
public interface CredentialsSupplier {
    List<MRGSMap> get();
}
