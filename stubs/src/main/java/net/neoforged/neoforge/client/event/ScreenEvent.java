// Stand-in for the host class net.neoforged.neoforge.client.event.ScreenEvent: only the members this project calls.
package net.neoforged.neoforge.client.event;

public class ScreenEvent {
    public static class Init {
        public static class Post {
        }
    }
    public static class Opening {
    }
    public static class Render {
        public static class Post {
        }
    }
}
