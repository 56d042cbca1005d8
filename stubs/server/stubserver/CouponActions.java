/*
 * The shop stub server's goods, category, rank and coupon actions.
 */
package stubserver;

final class CouponActions {

    private CouponActions() {
    }

    static void register(ShopStubServer server) {
    }
}
