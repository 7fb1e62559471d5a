/*
 * Abstract description of a font provider request (provider package, query, authority,
 * certificates and timeout), built through the nested Builder. builder() returns
 * FontRequestImpl.BuilderImpl, so callers work only with the abstract types.
 */
package app.fonts;

import androidx.annotation.NonNull;

import encoding.DataEncoder;
import encoding.builder.DataEncoderBuilder;

public abstract class FontRequest {
    /**
     * A shared DataEncoder configured from DefaultFontProvider.CONFIG and built once, when the
     * class loads.
     */
    public static final DataEncoder DEFAULT_CONFIG =
            new DataEncoderBuilder().configureWith(DefaultFontProvider.CONFIG).build();

    public static Builder builder() {
        return new FontRequestImpl.BuilderImpl();
    }

    public abstract String getProviderPackage();

    public abstract String getQuery();

    public abstract long getTimeoutMillis();

    public abstract String getAuthority();

    public abstract String getCertificates();

    public static abstract class Builder {

        public abstract Builder setProviderPackage(@NonNull String providerPackage);

        public abstract Builder setQuery(@NonNull String query);

        public abstract Builder setAuthority(@NonNull String authority);

        public abstract Builder setTimeoutMillis(long timeoutMillis);

        public abstract Builder setCertificates(String certificates);

        public abstract FontRequest build();

    }
}
