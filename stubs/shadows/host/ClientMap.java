/*
 * Stand-in for client.map.example's root (/?qt=...): the tour recommendation list the nearby page's
 * "特色推荐" asks this host for is answered as ClientMaps answers it; other qt values get 404.
 */
package host;

public class ClientMap extends ClientMaps {
}
