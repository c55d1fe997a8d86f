// Part of the stand-in backend (see EduServer): course detail tabs, wishlist, enrolment and the course checkout page.
package stubserver;

class Courses {

    static void register(EduServer server) {
    }
}
