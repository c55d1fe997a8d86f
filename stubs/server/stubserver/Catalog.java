// Part of the stand-in backend (see EduServer): course lists, categories, search, wishlist lists, my courses, recommendations.
package stubserver;

class Catalog {

    static void register(EduServer server) {
    }
}
