// Part of the stand-in backend (see EduServer): discussions, replies, announcements, ratings and reviews, abuse reports.
package stubserver;

class Community {

    static void register(EduServer server) {
    }
}
