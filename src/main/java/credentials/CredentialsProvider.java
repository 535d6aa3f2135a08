package credentials;

import java.util.List;

/** A credentials supplier whose list is read as plain string maps. */
public interface CredentialsProvider extends CredentialsSupplier {
    @Override
    List get();
}
