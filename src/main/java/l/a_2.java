/*
 * Holds four fixed policy objects, a to d, each a stateless anonymous subclass answering four
 * boolean queries. a() and b() return constants, c() depends on a Glide DataSource, and d()
 * depends on a first-resource flag, a DataSource and an EncodeStrategy. a, b and c are built by
 * field initializers; d is final and is built in the static block.
 */
package l;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.EncodeStrategy;

public abstract class a_2 {

    /**
     * For a, c() is true only for REMOTE data, and d() is true for every source except
     * RESOURCE_DISK_CACHE and MEMORY_CACHE, so d(false, REMOTE, TRANSFORMED) is true and d(true,
     * MEMORY_CACHE, SOURCE) is false.
     */
    public static final a_2 a = new a_2() {
        @Override
        public boolean c(DataSource dataSource) {
            return dataSource == DataSource.REMOTE;
        }

        @Override
        public boolean d(boolean isFirstResource, DataSource dataSource, EncodeStrategy encodeStrategy) {
            return dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }

        @Override
        public boolean a() {
            return true;
        }

        @Override
        public boolean b() {
            return true;
        }
    };

    /**
     * b answers false to every query, whatever the arguments.
     */
    public static final a_2 b = new a_2() {
        @Override
        public boolean a() {
            return false;
        }

        @Override
        public boolean b() {
            return false;
        }

        @Override
        public boolean c(DataSource dataSource) {
            return false;
        }

        @Override
        public boolean d(boolean isFirstResource, DataSource dataSource, EncodeStrategy encodeStrategy) {
            return false;
        }
    };

    /**
     * For c, d() is always false, and c() is true for every source except DATA_DISK_CACHE and
     * MEMORY_CACHE; for example, it is true for REMOTE and for LOCAL.
     */
    public static final a_2 c = new a_2() {
        @Override
        public boolean c(DataSource dataSource) {
            return dataSource != DataSource.DATA_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
        }

        @Override
        public boolean d(boolean isFirstResource, DataSource dataSource, EncodeStrategy encodeStrategy) {
            return false;
        }

        @Override
        public boolean a() {
            return true;
        }

        @Override
        public boolean b() {
            return false;
        }
    };

    /**
     * Because d is final, it must be assigned exactly once, which the static block does.
     */
    public static final a_2 d;


    public abstract boolean a();

    public abstract boolean b();

    public abstract boolean c(DataSource dataSource);

    public abstract boolean d(boolean isFirstResource, DataSource dataSource, EncodeStrategy encodeStrategy);

    static {

        // Created but never assigned to a field.
        new a_2() {
            @Override
            public boolean d(boolean isFirstResource, DataSource dataSource, EncodeStrategy encodeStrategy) {
                return dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
            }

            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean b() {
                return true;
            }

            @Override
            public boolean c(DataSource dataSource) {
                return false;
            }
        };

        // As in a, a() and b() are true and c() is true only for REMOTE; d() is the query that
        // differs.
        d = new a_2() {

            @Override
            public boolean c(DataSource dataSource) {
                return dataSource == DataSource.REMOTE;
            }

            @Override
            public boolean d(boolean isFirstResource, DataSource dataSource, EncodeStrategy encodeStrategy) {
                // True only with TRANSFORMED, and then for LOCAL or for a first resource from
                // DATA_DISK_CACHE: (true, DATA_DISK_CACHE, TRANSFORMED) gives true, (false,
                // DATA_DISK_CACHE, TRANSFORMED) false, (false, LOCAL, TRANSFORMED) true and (true,
                // LOCAL, SOURCE) false.
                return ((isFirstResource && dataSource == DataSource.DATA_DISK_CACHE)
                        || dataSource == DataSource.LOCAL)
                        && encodeStrategy == EncodeStrategy.TRANSFORMED;
            }

            @Override
            public boolean a() {
                return true;
            }

            @Override
            public boolean b() {
                return true;
            }
        };
    }
}
